// Stand-in for Minecraft's InteractionResult: how a use of an item or block went.
package net.minecraft.world;

public enum InteractionResult {
	SUCCESS,
	CONSUME,
	PASS,
	FAIL;

	public boolean consumesAction() {
		return this == SUCCESS || this == CONSUME;
	}

	/** The client reports SUCCESS (swing the arm), the server CONSUME. */
	public static InteractionResult sidedSuccess(boolean isClientSide) {
		return isClientSide ? SUCCESS : CONSUME;
	}
}
