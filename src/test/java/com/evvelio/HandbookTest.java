package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.client.book.BookScreen;
import com.evvelio.expansion.Expansion;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class HandbookTest extends HostTest {
    // The 340x214 book centred on the 427x240 window.
    private static final int X0 = (427 - 340) / 2, Y0 = (240 - 214) / 2;
    private static final String TURN = "[sound] start minecraft:book.page.turn (master)";

    /** Click on row r of the contents page on side 0 (left) or 1 (right) of the open spread. */
    private static String contents(int side, int r) {
        return "click " + (X0 + 13 + side * 170 + (side == 1 ? 2 : 0) + 71) + " " + (Y0 + 30 + 11 * r + 4);
    }

    /** Click on chapter c's coloured tab right of the book (24px apart with five chapters). */
    private static String tab(int c) {
        return "click " + (X0 + 340 + 14) + " " + (Y0 + 20 + c * 24);
    }

    /** Turns back with the Left key until the cover; the number of turns is the spread that was open. */
    private static int turnsBack() {
        int n = 0;
        while (run("key LEFT").contains(TURN) && n < 500) n++;
        return n;
    }

    private static boolean widget(List<String> out, String label, String state) {
        return out.stream().anyMatch(l -> l.startsWith("[widget] \"" + label + "\"") && l.contains(" " + state));
    }

    @Test
    void handbookOpensFromItsItemAndItsContentsAndTabsTurnToChaptersAndTopics() {
        player().getInventory().clearContent();
        List<String> out = run("hold handbook", "use", "screen");
        assertTrue(out.contains("[screen] open BookScreen \"Handbook\""), out.toString());
        // The cover beside the first contents page: nothing to go back to.
        assertTrue(widget(out, "◀", "inactive") && widget(out, "Contents", "hidden"), out.toString());
        BookScreen book = (BookScreen) mc().screen;

        // The Arcade heading is row 2 of contents page 3 (right of spread 1); its tab leads to the same spread.
        run("key RIGHT", contents(1, 2));
        int arcade = turnsBack();
        run(tab(2));
        assertEquals(arcade, turnsBack());
        assertEquals(book.chapterSpread(2), arcade);

        // The Sound topic, row 7 of contents page 5 (right of spread 2), follows the Machines chapter's first topics.
        out = run("key RIGHT", "key RIGHT", contents(1, 7), "press Done", "use", "screen");
        // Reopened where it was closed.
        assertTrue(out.contains("[screen] closed") && widget(out, "Contents", "visible"), out.toString());
        int sound = turnsBack();
        assertTrue(sound > book.chapterSpread(3) && sound <= book.chapterSpread(4), "Sound topic at spread " + sound);
        run("close");
    }

    @Test
    void theDuelsRecipeIndexShowsTheEmeraldBlockTileAndItsRecipe() {
        player().getInventory().clearContent();
        run("hold handbook", "use");
        turnsBack();
        // The Duels chapter's "Recipe index" is row 11 of contents page 5 (right of spread 2).
        List<String> out = run("key RIGHT", "key RIGHT", contents(1, 11), "render");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[text]") && l.endsWith(" Recipe index")), out.toString());
        // Hovering the tile (the first, at the left page's top) names its output; clicking it shows the recipe page.
        String tile = (X0 + 13 + 8 + 4) + " " + (Y0 + 30 + 2 + 4);
        out = run("render " + tile);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[tooltip]") && l.endsWith(" Emerald Block")), out.toString());
        out = run("click " + tile, "render");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[text]") && l.endsWith(" Emerald block")), "the topic's title: " + out);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[text]") && l.endsWith(" →")), out.toString());
        turnsBack(); // the book opens where it was closed
        run("close");
    }

    @Test
    void slotsHandbookCommandGivesOneOrDropsItWhenTheInventoryIsFull() {
        ServerPlayer p = player();
        p.getInventory().clearContent();
        run("/slots handbook");
        assertEquals(1, count(p, Expansion.GUIDE.get()));

        for (int i = 0; i < p.getInventory().items.size(); i++) p.getInventory().items.set(i, new ItemStack(Items.EMERALD, 64));
        run("/slots handbook");
        assertEquals(0, count(p, Expansion.GUIDE.get()));
        AABB around = new AABB(p.blockPosition()).inflate(3);
        assertEquals(1, p.serverLevel().getEntitiesOfClass(ItemEntity.class, around).stream()
                .filter(e -> e.getItem().is(Expansion.GUIDE.get())).count());
        p.getInventory().clearContent();
    }
}
