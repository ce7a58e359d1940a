/*
 * Used in hand, the item has the server open a menu built by the stored constructor, titled by the
 * translated key, with no block position behind it.
 */
package com.evvelio.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Portable game: using it opens the game's menu, bound to no machine.
 */
public class GameItem extends Item {

    /**
     * Called again on every use, so each use builds a fresh menu.
     */
    private final MenuConstructor menu;
    private final String titleKey;

    public GameItem(Properties properties, MenuConstructor menu, String titleKey) {
        super(properties);
        this.menu = menu;
        this.titleKey = titleKey;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The server opens the menu; both sides report success.
        if (player instanceof ServerPlayer sp) {
            // The title key is translated on the client, so it is never resolved on the server.
            sp.openMenu(new SimpleMenuProvider(menu, Component.translatable(titleKey)));
        }
        // The stack goes back unchanged, so using the item never uses it up.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
