package com.evvelio.expansion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** The length checks of the arcade payload codecs, on both ends of the wire. */
class ArcadeNetworkTest {
    private static final UUID TOKEN = UUID.randomUUID();

    private static RegistryFriendlyByteBuf buf() {
        return new RegistryFriendlyByteBuf(null);
    }

    @Test
    void finishCarriesAtMostTenMinutesOfInputs() {
        // A full run of 12000 inputs makes the trip; one more is refused when sent.
        int[] full = new int[12_000];
        Arrays.fill(full, 63);
        RegistryFriendlyByteBuf wire = buf();
        ArcadeNetwork.Finish.CODEC.encode(wire, new ArcadeNetwork.Finish(TOKEN, full));
        ArcadeNetwork.Finish read = ArcadeNetwork.Finish.CODEC.decode(wire);
        assertEquals(TOKEN, read.token());
        assertArrayEquals(full, read.inputs());
        assertThrows(IllegalArgumentException.class,
                () -> ArcadeNetwork.Finish.CODEC.encode(buf(), new ArcadeNetwork.Finish(TOKEN, new int[12_001])));
        // A forged length, too long or negative, is refused before any array is made.
        for (int n : new int[] {12_001, -1}) {
            RegistryFriendlyByteBuf forged = buf();
            forged.writeUUID(TOKEN);
            forged.writeVarInt(n);
            assertThrows(IllegalArgumentException.class, () -> ArcadeNetwork.Finish.CODEC.decode(forged), "length " + n);
        }
    }

    @Test
    void stringsStopAtTheirCaps() {
        // Game id 40, leaderboards 2048 and a close reason 200 characters make the trip; one more is refused.
        String game = "g".repeat(40), board = "b".repeat(2048), reason = "r".repeat(200);
        RegistryFriendlyByteBuf wire = buf();
        ArcadeNetwork.Start.CODEC.encode(wire, new ArcadeNetwork.Start(TOKEN, game, 7L, 3, board));
        assertEquals(new ArcadeNetwork.Start(TOKEN, game, 7L, 3, board), ArcadeNetwork.Start.CODEC.decode(wire));
        ArcadeNetwork.Result.CODEC.encode(wire, new ArcadeNetwork.Result(TOKEN, 5, 9, board));
        assertEquals(new ArcadeNetwork.Result(TOKEN, 5, 9, board), ArcadeNetwork.Result.CODEC.decode(wire));
        ArcadeNetwork.Close.CODEC.encode(wire, new ArcadeNetwork.Close(TOKEN, reason));
        assertEquals(new ArcadeNetwork.Close(TOKEN, reason), ArcadeNetwork.Close.CODEC.decode(wire));

        assertThrows(RuntimeException.class, () -> ArcadeNetwork.Start.CODEC.encode(buf(), new ArcadeNetwork.Start(TOKEN, game + "g", 7L, 3, "")));
        assertThrows(RuntimeException.class, () -> ArcadeNetwork.Start.CODEC.encode(buf(), new ArcadeNetwork.Start(TOKEN, "x", 7L, 3, board + "b")));
        assertThrows(RuntimeException.class, () -> ArcadeNetwork.Result.CODEC.encode(buf(), new ArcadeNetwork.Result(TOKEN, 5, 9, board + "b")));
        assertThrows(RuntimeException.class, () -> ArcadeNetwork.Close.CODEC.encode(buf(), new ArcadeNetwork.Close(TOKEN, reason + "r")));
        // A peer that writes a longer game id is refused on reading.
        RegistryFriendlyByteBuf forged = buf();
        forged.writeUUID(TOKEN);
        forged.writeUtf(game + "g", 41);
        assertThrows(RuntimeException.class, () -> ArcadeNetwork.Start.CODEC.decode(forged));
    }
}
