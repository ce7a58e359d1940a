/*
 * Extends the vanilla creative inventory screen through Mixin. The shadowed fields and method let
 * CreativeCategories read the selected tab, switch tabs and reset scrolling. Two tail injections
 * rerun the category filter after a tab change or a content rebuild.
 */
package com.evvelio.mixin;

import com.evvelio.client.CreativeCategories;

import java.util.Collection;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Exposes the creative screen's selected tab and makes it re-apply the
 * {@link CreativeCategories} filter after a tab is selected or its contents are refreshed.
 */
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeScreenMixin implements CreativeCategories.Access {

    @Shadow
    private static CreativeModeTab selectedTab;

    @Shadow
    private float scrollOffs;

    @Shadow
    protected abstract void selectTab(CreativeModeTab tab);

    @Override
    public CreativeModeTab slots$selectedTab() {
        return selectedTab;
    }

    @Override
    public void slots$select(CreativeModeTab tab) {
        // Calling this also fires the selectTab tail hook below, so the filter is applied again.
        selectTab(tab);
    }

    @Override
    public void slots$resetScroll() {
        scrollOffs = 0.0F;
    }

    @Inject(method = "selectTab", at = @At("TAIL"))
    private void slots$afterSelect(CreativeModeTab tab, CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not a subtype of the
        // screen at compile time.
        CreativeCategories.apply((CreativeModeInventoryScreen) (Object) this);
    }

    @Inject(method = "refreshCurrentTabContents", at = @At("TAIL"))
    private void slots$afterRefresh(Collection<ItemStack> searchResultItems, CallbackInfo ci) {
        CreativeCategories.apply((CreativeModeInventoryScreen) (Object) this);
    }
}
