/*
 * Adds a column of category buttons beside the creative inventory while the mod's own tab is
 * selected, and narrows that tab's grid to the chosen category. render draws the buttons and
 * tooltips and click handles left clicks on them; both read the screen's tab through the Access
 * interface. A click goes to select, which stores the index in the static current field, reloads
 * the full display list and hands it to apply for filtering. Because current is static, apply can
 * re-run the same filter later on any creative screen showing the tab.
 */
package com.evvelio.client;

import com.evvelio.Slots;
import com.evvelio.block.CasinoMachineBlock;
import com.evvelio.expansion.Expansion;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Category tab column beside the creative inventory that filters the mod tab's contents. */
@EventBusSubscriber(modid = "slots", value = Dist.CLIENT)
public final class CreativeCategories {
    private CreativeCategories() {
    }

    /** The creative screen's mixin exposes its tab state and scroll position through here. */
    public interface Access {
        CreativeModeTab slots$selectedTab();

        void slots$resetScroll();

        void slots$select(CreativeModeTab tab);
    }

    /**
     * key names the tooltip translation, icon builds the button's stack and has decides
     * membership.
     */
    record Category(String key, Supplier<ItemStack> icon, Predicate<ItemStack> has) {
    }

    /**
     * Index order is the button order. Index 0 accepts everything, and apply treats 0 as no
     * filter. The creeper_invaders item is moved from the casino group into arcade, and arcade
     * machine blocks are moved from casino_machines into arcade_cabinets.
     */
    static final List<Category> CATEGORIES = List.of(
            new Category("all", () -> new ItemStack(Slots.SLOT_MACHINE.get()), s -> true),
            new Category("casino", () -> new ItemStack(Slots.SLOT_MACHINE.get()),
                    s -> Slots.ITEMS.stream().anyMatch(i -> i.get() == s.getItem())
                            && !s.is(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("slots", "creeper_invaders")))),
            new Category("arcade", () -> new ItemStack(Expansion.GAMES.get("slime_breaker").get()),
                    s -> Expansion.GAMES.values().stream().anyMatch(i -> i.get() == s.getItem())
                            || s.is(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("slots", "creeper_invaders")))),
            new Category("casino_machines", () -> new ItemStack(Slots.MACHINE_ITEMS.getFirst().get()),
                    s -> {
                        if (Slots.MACHINE_ITEMS.stream().anyMatch(i -> i.get() == s.getItem())) {
                            // Arcade machines belong under Arcade Cabinets instead.
                            if (s.getItem() instanceof BlockItem b && b.getBlock() instanceof CasinoMachineBlock cb
                                    && cb.machine.isArcade()) {
                                return false;
                            }
                            return true;
                        }
                        return false;
                    }),
            new Category("arcade_cabinets", () -> new ItemStack(Expansion.CABINET_ITEMS.get("slime_breaker").get()),
                    s -> {
                        if (Expansion.CABINET_ITEMS.values().stream().anyMatch(i -> i.get() == s.getItem())) {
                            return true;
                        }
                        if (s.getItem() instanceof BlockItem b && b.getBlock() instanceof CasinoMachineBlock cb
                                && cb.machine.isArcade()) {
                            return true;
                        }
                        return false;
                    }),
            new Category("decor", () -> new ItemStack(Slots.DECOR_ITEMS.getFirst().get()),
                    s -> Slots.DECOR_ITEMS.stream().anyMatch(i -> i.get() == s.getItem())),
            new Category("guide", () -> new ItemStack(Expansion.GUIDE.get()),
                    s -> s.getItem() == Expansion.GUIDE.get()));

    /**
     * Selected category index, shared by every creative screen and kept between openings.
     */
    private static int current;
    /**
     * Built on the first render rather than at class load, so the icon suppliers run only once a
     * screen is drawn.
     */
    private static ItemStack[] icons;

    /**
     * Button edge and spacing; buttons sit SIZE + GAP = 23 px apart.
     */
    private static final int SIZE = 22;
    private static final int GAP = 1;

    private static boolean ours(CreativeModeInventoryScreen s) {
        // Only the mod tab gets the column; other tabs are left untouched.
        return ((Access) s).slots$selectedTab() == Slots.TAB.get();
    }

    public static void apply(CreativeModeInventoryScreen screen) {
        // Nothing to do for other tabs or for the all category, whose list is the full tab
        // contents.
        if (!ours(screen) || current == 0) return;
        NonNullList<ItemStack> items = screen.getMenu().items;
        Predicate<ItemStack> has = CATEGORIES.get(current).has();
        // Filters the tab's complete display list, not the menu's current items, then replaces the
        // menu contents in place.
        List<ItemStack> keep = Slots.TAB.get().getDisplayItems().stream().filter(has).toList();
        items.clear();
        items.addAll(keep);
        ((Access) screen).slots$resetScroll();
        screen.getMenu().scrollTo(0);
    }

    /** Opens the creative screen on the mod tab with the given category selected. */
    public static void devOpen(net.minecraft.client.Minecraft mc, int category) {
        // Opens the screen, switches it to the mod tab through the mixin, and then selects the
        // category.
        CreativeModeInventoryScreen s = new CreativeModeInventoryScreen(mc.player, mc.player.connection.enabledFeatures(), true);
        mc.setScreen(s);
        ((Access) s).slots$select(Slots.TAB.get());
        select(s, category);
    }

    static void select(CreativeModeInventoryScreen screen, int i) {
        // Out-of-range indices are clamped: with seven categories, 9 becomes 6 and -1 becomes 0.
        current = Math.max(0, Math.min(CATEGORIES.size() - 1, i));
        // Rebuild the full list first, then apply. Re-filtering an already-filtered
        // list would leave only the intersection of both categories.
        NonNullList<ItemStack> items = screen.getMenu().items;
        items.clear();
        items.addAll(Slots.TAB.get().getDisplayItems());
        ((Access) screen).slots$resetScroll();
        screen.getMenu().scrollTo(0);
        apply(screen);
        // The click sound plays on every selection, including those from devOpen.
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    // Geometry. The column sits to the left of the inventory frame, 1px clear of it.
    private static int bx(CreativeModeInventoryScreen s) {
        // The right edge sits at guiLeft - 1, one pixel clear of the frame.
        return s.getGuiLeft() - SIZE - 1;
    }

    private static int by(CreativeModeInventoryScreen s, int i) {
        // Buttons stack downward from 20 px above the frame top: index 0 starts at guiTop - 20 and
        // index 1 at guiTop + 3.
        return s.getGuiTop() + 2 + i * (SIZE + GAP) - SIZE;
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post e) {
        if (!(e.getScreen() instanceof CreativeModeInventoryScreen s) || !ours(s)) return;
        if (icons == null) icons = CATEGORIES.stream().map(c -> c.icon().get()).toArray(ItemStack[]::new);
        var g = e.getGuiGraphics();
        int hovered = -1;
        for (int i = 0; i < CATEGORIES.size(); i++) {
            int x = bx(s), y = by(s, i);
            boolean on = i == current;
            // The selected button is drawn 3 px wider to the right, so its hover area grows with
            // it.
            boolean hov = e.getMouseX() >= x && e.getMouseX() < x + SIZE + (on ? 3 : 0)
                    && e.getMouseY() >= y && e.getMouseY() < y + SIZE;
            if (hov) hovered = i;

            // Beveled button face.
            int x0 = on ? x - 2 : x;
            int x1 = x + SIZE + (on ? 3 : 0);
            g.fill(x0, y, x1, y + SIZE, 0xFF000000);
            // Layers are a black outline, a face shaded by state, light top and left edges and a
            // dark bottom edge. The selected face drops its right inset so it runs into the frame.
            g.fill(x0 + 1, y + 1, x1 - (on ? 0 : 1), y + SIZE - 1,
                    on ? 0xFFC6C6C6 : hov ? 0xFFA8A8A8 : 0xFF8B8B8B);
            g.fill(x0 + 1, y + 1, x1 - (on ? 0 : 1), y + 2, on ? 0xFFFFFFFF : 0xFFB8B8B8);
            g.fill(x0 + 1, y + 1, x0 + 2, y + SIZE - 1, on ? 0xFFFFFFFF : 0xFFB8B8B8);
            g.fill(x0 + 1, y + SIZE - 2, x1 - (on ? 0 : 1), y + SIZE - 1, on ? 0xFF555555 : 0xFF6B6B6B);

            g.renderItem(icons[i], x0 + 3, y + 3);
        }
        // The tooltip is drawn after the loop so it stays above every button.
        if (hovered >= 0)
            g.renderTooltip(net.minecraft.client.Minecraft.getInstance().font,
                    Component.translatable("itemGroup.slots.sub." + CATEGORIES.get(hovered).key()), e.getMouseX(), e.getMouseY());
    }

    @SubscribeEvent
    public static void click(ScreenEvent.MouseButtonPressed.Pre e) {
        // Only left clicks on the mod tab are handled; all others pass on to the screen.
        if (!(e.getScreen() instanceof CreativeModeInventoryScreen s) || !ours(s) || e.getButton() != 0) return;
        for (int i = 0; i < CATEGORIES.size(); i++) {
            int x = bx(s), y = by(s, i);
            // For every button, the hit area spans the selected button's full width, from x - 2 to
            // x + SIZE + 3.
            if (e.getMouseX() >= x - 2 && e.getMouseX() < x + SIZE + 3 && e.getMouseY() >= y && e.getMouseY() < y + SIZE) {
                if (i != current) select(s, i);
                // Cancelling stops the creative screen from also handling the click, even when the
                // current category is clicked again.
                e.setCanceled(true);
                return;
            }
        }
    }
}
