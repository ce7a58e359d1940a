package com.evvelio.client.book;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntConsumer;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

import org.lwjgl.glfw.GLFW;

/**
 * The handbook as an open book: real pages with margins, headings, rules and
 * pagination, a table of contents, and a coloured tab per category that jumps
 * straight to its chapter. Content comes from the layout and texts JSON
 * resources; recipes render from the live game data by id, so the book
 * shows exactly the game's parameters.
 */
public class BookScreen extends Screen {
    // Size of the open spread, a page's text column and its margin.
    static final int W = 340;
    static final int H = 214;
    static final int PAGE_W = 142;
    static final int MARGIN = 13;
    // Palette: brown ink, cream paper, leather cover.
    static final int INK = 0xFF3B2A1A;
    static final int INK_SOFT = 0xFF7A6448;
    static final int INK_FAINT = 0xFFAE9A78;
    static final int INK_TITLE = 0xFF5A2312;
    static final int PAPER = 0xFFF4E8CB;
    static final int PAPER_EDGE = 0xFFE4D2A8;
    static final int LEATHER = 0xFF5B3A24;
    static final int LEATHER_DARK = 0xFF3A2416;
    static final int BODY_TOP = 30;
    static final int BODY_BOTTOM = H - 34;
    static final int CONTENTS_LINES = 15;

    record Chapter(String title, int color, ItemStack icon, List<Topic> topics) {}

    record Topic(String title, String body, List<ItemStack> art, String kind, ResourceLocation recipe, int chapter) {}

    record Page(int chapter, Topic topic, int part, List<Row> rows, String special) {}

    /** One book row, optionally with small items preceding the text. */
    interface Row { int height(); }
    record TextRow(FormattedCharSequence text, boolean bullet) implements Row { @Override public int height() { return 10; } }
    record GapRow() implements Row { @Override public int height() { return 4; } }
    /** A name with up to four small item icons before it and wrapped detail lines under it. */
    record IconRow(List<ItemStack> icons, Component name,
                   List<FormattedCharSequence> detail) implements Row {
        @Override public int height() { return 12 + 9 * detail.size() + 2; }
    }

    /** One line of the table of contents. */
    record Entry(boolean heading, int chapter, String label, int page) {}

    private final String title;
    private final String subtitle;
    private final List<ItemStack> coverArt;
    private final String intro;
    private final List<Chapter> chapters = new ArrayList<>();
    private final List<Page> pages = new ArrayList<>();
    private final List<Entry> entries = new ArrayList<>();
    private final int[] chapterStart;

    /** The open spread; even pages sit on the left. */
    private int spread;
    /** Receives the open spread when the book closes. */
    private final IntConsumer remember;

    private int x0, y0;
    private InkButton prev, next, back;

    /**
     * Parses both resources eagerly, so a missing resource or a missing required field (title,
     * chapters, each topic's title, each chapter's title, color and icon) throws here rather than
     * when the book is drawn.
     */
    public BookScreen(String layout, String texts, int spread, IntConsumer remember) {
        super(Component.literal("Handbook"));
        JsonObject lay = read(layout).getAsJsonObject();
        Map<String, String> bodies = new HashMap<>();
        // Texts are matched by title; when two entries share a title, the later one wins.
        for (var e : read(texts).getAsJsonArray())
            bodies.put(e.getAsJsonObject().get("title").getAsString(), e.getAsJsonObject().get("body").getAsString());

        title = lay.get("title").getAsString();
        subtitle = lay.has("subtitle") ? lay.get("subtitle").getAsString() : "";
        coverArt = stacks(lay.getAsJsonArray("cover_art"));
        intro = lay.has("intro") ? lay.get("intro").getAsString() : "";
        JsonArray chs = lay.getAsJsonArray("chapters");
        for (int c = 0; c < chs.size(); c++) {
            JsonObject ch = chs.get(c).getAsJsonObject();
            List<Topic> topics = new ArrayList<>();
            for (JsonElement te : ch.getAsJsonArray("topics")) {
                JsonObject to = te.getAsJsonObject();
                // Body precedence: an inline "body" first, then the texts entry named by "from",
                // else an empty body. A "from" with no matching text also yields an empty body.
                String body = to.has("body") ? to.get("body").getAsString()
                        : to.has("from") ? bodies.getOrDefault(to.get("from").getAsString(), "") : "";
                net.minecraft.resources.ResourceLocation recipe = to.has("recipe")
                        ? net.minecraft.resources.ResourceLocation.parse(to.get("recipe").getAsString()) : null;
                topics.add(new Topic(to.get("title").getAsString(), body, stacks(to.getAsJsonArray("art")),
                        to.has("kind") ? to.get("kind").getAsString() : "text", recipe, c));
            }
            // The first character of "color" is dropped and the rest is read as hex with alpha
            // forced opaque, e.g. "#A03020" becomes 0xFFA03020.
            chapters.add(new Chapter(ch.get("title").getAsString(),
                    0xFF000000 | Integer.parseInt(ch.get("color").getAsString().substring(1), 16),
                    stack(ch.get("icon").getAsString()), topics));
        }
        chapterStart = new int[chapters.size()];
        // Stored unclamped; init's turn(0) pulls it into range once the pages exist.
        this.spread = spread;
        this.remember = remember;
    }

    private static JsonElement read(String path) {
        try (InputStream in = BookScreen.class.getResourceAsStream(path)) {
            // Class-relative lookup: a path without a leading slash resolves against this class's
            // package.
            if (in == null) throw new IllegalStateException("Missing " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /**
     * A null array gives an empty list, and ids with no registered item are dropped, so art lists
     * hold only real stacks.
     */
    private static List<ItemStack> stacks(JsonArray a) {
        List<ItemStack> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) {
            ItemStack s = stack(e.getAsString());
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    static ItemStack stack(String id) {
        // An unknown id yields ItemStack.EMPTY, but a malformed id throws from parse.
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(net.minecraft.resources.ResourceLocation.parse(id));
        return item.map(ItemStack::new).orElse(ItemStack.EMPTY);
    }

    // ---- Pagination: cover, table of contents, then each chapter's pages. ----

    private void paginate() {
        pages.clear();
        entries.clear();
        // The cover is always page 0 and contents start at page 1, so goTo(1) lands on spread 0.
        // The list is never empty, which keeps spreads() at 1 or more.
        pages.add(new Page(-1, null, 0, List.of(), "cover"));
        List<Object[]> lines = new ArrayList<>();
        for (int c = 0; c < chapters.size(); c++) {
            lines.add(new Object[]{true, c, chapters.get(c).title, null});
            boolean recipesListed = false;
            for (Topic t : chapters.get(c).topics) {
                if ("recipe".equals(t.kind)) {
                    // Recipe topics aren't listed one by one; the chapter gets a
                    // single contents line that points at its index.
                    if (!recipesListed) lines.add(new Object[]{false, c, "Recipe index", "index:" + c});
                    recipesListed = true;
                } else {
                    lines.add(new Object[]{false, c, t.title, t});
                }
            }
        }
        // Ceiling division: 16 contents lines need 2 pages of 15.
        int contentsPages = (lines.size() + CONTENTS_LINES - 1) / CONTENTS_LINES;
        for (int i = 0; i < contentsPages; i++) pages.add(new Page(-1, null, i, List.of(), "contents"));

        // Keys are Topic records or "index:<chapter>" strings. Entries are resolved only after
        // every page exists.
        Map<Object, Integer> firstPage = new HashMap<>();
        for (int c = 0; c < chapters.size(); c++) {
            // Recorded before any of the chapter's pages are added, so it points at its first
            // page.
            chapterStart[c] = pages.size();
            Chapter ch = chapters.get(c);
            List<Topic> recipeTopics = ch.topics.stream()
                    .filter(t -> "recipe".equals(t.kind) && !recipeOutput(t.recipe).isEmpty()).toList();
            for (Topic t : ch.topics) {
                if ("recipe".equals(t.kind)) continue; // collected on the index page
                // Only the first part's page is recorded, so a contents link opens a topic at its
                // start.
                firstPage.put(t, pages.size());
                layoutTopic(c, t);
            }
            // Every recipe of the chapter in one tile grid, linked from the
            // contents; clicking an item opens its full recipe page.
            if (!recipeTopics.isEmpty()) {
                firstPage.put("index:" + c, pages.size());
                // The 20 and the 5-column grid must match links() and drawIndex, or clicks land on
                // the wrong tiles.
                int per = 20; // 5 columns x 4 rows per index page
                // One index page per 20 recipes: 21 recipes give index pages 0 and 1.
                for (int i = 0; i < recipeTopics.size(); i += per)
                    pages.add(new Page(c, null, i / per, List.of(), "index"));
                for (Topic t : recipeTopics) {
                    firstPage.put(t, pages.size());
                    pages.add(new Page(c, t, 0, List.of(), "recipe"));
                }
                indexTopics.put(c, recipeTopics);
            }
        }
        for (Object[] l : lines)
            entries.add(new Entry((boolean) l[0], (int) l[1], (String) l[2],
                    l[3] == null ? chapterStart[(int) l[1]]
                            : firstPage.getOrDefault(l[3], chapterStart[(int) l[1]])));
        // Rebuilt from scratch so a re-pagination on resize leaves no stale page numbers.
        recipePage.clear();
        for (var e : firstPage.entrySet())
            if (e.getKey() instanceof Topic t && "recipe".equals(t.kind)) recipePage.put(t, e.getValue());
    }

    /** Recipe topic -> its dedicated page, filled by paginate(). */
    private final Map<Topic, Integer> recipePage = new HashMap<>();
    /** Chapter -> its recipe topics shown on the index pages. */
    private final Map<Integer, List<Topic>> indexTopics = new HashMap<>();

    /** Breaks a topic's rows into pages; the first page leaves room for the
     *  art plate when the topic has art. */
    private void layoutTopic(int c, Topic t) {
        List<Row> rows = rowsFor(t);
        int part = 0, i = 0;
        // A do-while, so a topic with no rows still gets one page and its contents link points at
        // a real page.
        do {
            // The body is 150px (180 - 30). A first page with art loses 46px to the plate and
            // keeps 104. The 46 must stay in step with the plate offset in drawPage.
            int room = BODY_BOTTOM - BODY_TOP - (part == 0 && !t.art.isEmpty() ? 46 : 0);
            List<Row> page = new ArrayList<>();
            int used = 0;
            while (i < rows.size() && used + rows.get(i).height() <= room) {
                // A gap at the top of a page is consumed without being placed.
                if (page.isEmpty() && rows.get(i) instanceof GapRow) { i++; continue; } // no blank top
                page.add(rows.get(i));
                used += rows.get(i++).height();
            }
            // A row taller than the whole room is placed alone and overflows, so the loop always
            // advances.
            if (page.isEmpty() && i < rows.size()) page.add(rows.get(i++)); // never stall
            pages.add(new Page(c, t, part++, page, "topic"));
        } while (i < rows.size());
    }

    /** Patterns for data lines in the handbook text (REF: name, ABV, ideal
     *  days and stale days). */
    private static final Pattern REF = Pattern.compile(
            "^(.+?): (\\d+)% ABV; ideal (\\d+) days; stale (never|after (\\d+) days)\\.?$");
    private static final Pattern ARROW = Pattern.compile("^(.+?) -> (.+?)(: ([0-9.]+) days)?\\.$");
    private static final Pattern KETTLE = Pattern.compile("^(.+?): (.+)\\.$");

    /** The item under the mouse this frame, filled by {@link #item},
     *  tooltipped at the end of render. */
    private ItemStack hovered;

    /** A compact row: small item icons on the left, the name beside them,
     *  then italic detail lines indented to the icons' edge; the text flows to
     *  the full column when there are no icons. */
    private IconRow iconRow(List<ItemStack> icons, String name, String detail) {
        // Must equal the tx computed in drawRow. One icon gives max(14, 15) = 15, and four or more
        // give 51.
        int indent = icons.isEmpty() ? 0 : Math.max(14, Math.min(4, icons.size()) * 12 + 3);
        List<FormattedCharSequence> lines = detail == null ? List.of()
                : font.split(Component.literal(detail).withStyle(ChatFormatting.ITALIC), PAGE_W - indent);
        return new IconRow(icons, Component.literal(clean(name)), lines);
    }

    /** Docs wording to book type: a "%s" placeholder shows as the generic
     *  term, and "1 days" reads as "1 day". */
    private static String clean(String s) {
        // "\b1 days\b" leaves "11 days" and "21 days" untouched.
        return s.replace("%s", "Flavor")
                .replaceAll("\\b1 days\\b", "1 day");
    }

    /** The spread showing a chapter's first page. */
    public int chapterSpread(int c) { return c < chapterStart.length ? chapterStart[c] / 2 : 0; }

    /**
     * Only valid after init, since turn updates the buttons it creates.
     */
    public void openSpread(int s) { this.spread = s; turn(0); }

    /** Each line is a paragraph, blank lines become gaps; lines starting "- "
     *  are bullets, indented under a chapter-coloured mark. */
    private List<Row> rowsFor(Topic t) {
        List<Row> rows = new ArrayList<>();
        for (String para : t.body.split("\n")) {
            String p = para.trim();
            if (p.isEmpty()) { rows.add(new GapRow()); continue; }
            boolean bullet = p.startsWith("- ");
            for (var line : font.split(Component.literal(clean(bullet ? p.substring(2) : p)),
                    PAGE_W - (bullet ? 8 : 0)))
                rows.add(new TextRow(line, bullet));
            // Bullets get no trailing gap, so consecutive bullets stack tightly while paragraphs
            // stay apart.
            if (!bullet) rows.add(new GapRow());
        }
        while (!rows.isEmpty() && rows.get(rows.size() - 1) instanceof GapRow) rows.remove(rows.size() - 1);
        return rows;
    }

    /**
     * Rounded up: 7 pages give 4 spreads, the last with an empty right side.
     */
    private int spreads() { return (pages.size() + 1) / 2; }

    @Override
    protected void init() {
        // Runs on every init, including resizes, because it needs the font and the level's
        // recipes. turn(0) then clamps the kept spread to the new page count.
        paginate();
        x0 = (width - W) / 2;
        y0 = (height - H) / 2;
        prev = addRenderableWidget(new InkButton(x0 + 10, y0 + H - 20, 22, 12, Component.literal("◀"), () -> turn(-1)));
        next = addRenderableWidget(new InkButton(x0 + W - 32, y0 + H - 20, 22, 12, Component.literal("▶"), () -> turn(1)));
        // Page 1 is the first contents page.
        back = addRenderableWidget(new InkButton(x0 + W / 4 - 26, y0 + H - 20, 52, 12, Component.literal("Contents"), () -> goTo(1)));
        addRenderableWidget(new InkButton(x0 + W * 3 / 4 - 22, y0 + H - 20, 44, 12, Component.literal("Done"), this::onClose));
        turn(0);
    }

    @Override
    public void onClose() {
        // Reports the spread even when it was clamped, so the caller can reopen at the same place.
        if (remember != null) remember.accept(spread);
        super.onClose();
    }

    /** The page-turn sound. */
    private void sound() {
        if (minecraft != null) minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
    }

    private void goTo(int page) {
        spread = page / 2;
        turn(0);
        sound();
    }

    private void turn(int delta) {
        int before = spread;
        // Clamped to [0, spreads() - 1].
        spread = Math.max(0, Math.min(spreads() - 1, spread + delta));
        prev.active = spread > 0;
        next.active = spread < spreads() - 1;
        back.visible = spread != 0;
        // Only an actual move plays a sound. goTo plays its own sound even when the spread doesn't
        // change.
        if (delta != 0 && before != spread) sound();
    }

    @Override
    public boolean keyPressed(int keyCode, int scan, int mods) {
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_PAGE_UP) { turn(-1); return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) { turn(1); return true; }
        if (keyCode == GLFW.GLFW_KEY_HOME) { goTo(1); return true; }
        return super.keyPressed(keyCode, scan, mods);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling up turns back and scrolling down turns forward.
        if (sy != 0) { turn(sy > 0 ? -1 : 1); return true; }
        return false;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /** A clickable region of the current spread: a contents entry, an index
     *  tile or a chapter tab. */
    private record Link(int x, int y, int w, int h, int page, int chapter, boolean tab) {
        boolean hit(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** The left edge of a page's text column; the right page sits a little
     *  further from the spine. */
    private int pageX(int side) { return x0 + MARGIN + side * (W / 2) + (side == 1 ? 2 : 0); }

    /** Every clickable region of the current spread. */
    private List<Link> links() {
        List<Link> out = new ArrayList<>();
        // Tabs shrink only past eight chapters: 9 chapters give 194 / 9 = 21px each, otherwise 24.
        int tabH = Math.min(24, (H - 20) / Math.max(1, chapters.size()));
        for (int c = 0; c < chapters.size(); c++)
            out.add(new Link(x0 + W + 4, y0 + 10 + c * tabH, 20, tabH - 4, chapterStart[c], c, true));
        for (int side = 0; side < 2; side++) {
            int idx = spread * 2 + side;
            // An odd page count leaves the last right side blank.
            if (idx >= pages.size()) break;
            Page p = pages.get(idx);
            if ("contents".equals(p.special)) {
                int ly = y0 + BODY_TOP;
                for (int e = p.part * CONTENTS_LINES;
                     e < Math.min(entries.size(), (p.part + 1) * CONTENTS_LINES); e++) {
                    Entry en = entries.get(e);
                    // This 11px strip, from ly - 1, must match the hover band in drawContents.
                    out.add(new Link(pageX(side) - 2, ly - 1, PAGE_W + 4, 11, en.page, en.chapter, false));
                    ly += 11;
                }
            } else if ("index".equals(p.special)) {
                List<Topic> rs = indexTopics.getOrDefault(p.chapter, List.of());
                for (int i = p.part * 20; i < Math.min(rs.size(), p.part * 20 + 20); i++) {
                    int k = i - p.part * 20;
                    // Same tile geometry as drawIndex, which draws what these links hit.
                    out.add(new Link(pageX(side) + 8 + (k % 5) * 26, y0 + BODY_TOP + 2 + (k / 5) * 30, 22, 22,
                            recipePage.getOrDefault(rs.get(i), chapterStart[p.chapter]), p.chapter, false));
                }
            }
        }
        return out;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Links are rebuilt from the current spread on each click. Tabs come first, so they win
        // over any overlapping region.
        if (button == 0) for (Link l : links()) if (l.hit(mx, my)) { goTo(l.page); return true; }
        return super.mouseClicked(mx, my, button);
    }

    /** Dims the world and draws the book under the widgets. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Overrides the default background; the widgets drawn afterwards by super.render sit on
        // top of the book.
        g.fillGradient(0, 0, width, height, 0x90000000, 0xB0000010);
        drawBook(g, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Cleared before drawing so a tooltip only shows for an item hovered this frame.
        hovered = null;
        super.render(g, mouseX, mouseY, partial); // background + this spread, then the buttons
        // Tooltips come after super.render so they draw over the buttons.
        for (Link l : links())
            if (l.tab && l.hit(mouseX, mouseY))
                g.renderTooltip(font, Component.literal(chapters.get(l.chapter).title), mouseX, mouseY);
        if (hovered != null) g.renderTooltip(font, hovered, mouseX, mouseY);
    }

    private int currentChapter() {
        // The right page is checked first, so a spread spanning two chapters highlights the later
        // one. Returns -1 on cover and contents spreads.
        for (int side = 1; side >= 0; side--) {
            int idx = spread * 2 + side;
            if (idx < pages.size() && pages.get(idx).chapter >= 0) return pages.get(idx).chapter;
        }
        return -1;
    }

    /** A colour with its RGB channels scaled by f, clamped at 255. */
    static int shade(int argb, float f) {
        // Factors above 1 brighten, clamped per channel: 0xC0 * 1.25 = 240. Alpha is forced
        // opaque.
        int r = Math.min(255, (int) (((argb >> 16) & 255) * f));
        int gg = Math.min(255, (int) (((argb >> 8) & 255) * f));
        int b = Math.min(255, (int) ((argb & 255) * f));
        return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }

    private void drawBook(GuiGraphics g, int mouseX, int mouseY) {
        int current = currentChapter();
        // Tabs, under the book: the open chapter's tab sticks out furthest, a
        // hovered one a little; a tooltip names the chapter.
        for (Link l : links()) {
            if (!l.tab) continue;
            boolean on = l.chapter == current;
            boolean hover = l.hit(mouseX, mouseY);
            int c = chapters.get(l.chapter).color;
            int ext = on ? 6 : hover ? 3 : 0;
            g.fill(l.x - 6, l.y, l.x + l.w + ext, l.y + l.h, shade(c, 0.60f));
            g.fill(l.x - 6, l.y + 1, l.x + l.w + ext - 1, l.y + l.h - 1, c);
            g.fill(l.x - 6, l.y + 1, l.x + l.w + ext - 1, l.y + 3, shade(c, 1.25f));
            g.renderItem(chapters.get(l.chapter).icon, l.x + 2 + ext / 2, l.y + (l.h - 16) / 2);
        }
        // Leather cover with a faint outline.
        g.fill(x0 - 8, y0 - 7, x0 + W + 8, y0 + H + 8, LEATHER_DARK);
        g.fill(x0 - 7, y0 - 6, x0 + W + 7, y0 + H + 7, LEATHER);
        g.renderOutline(x0 - 4, y0 - 3, W + 8, H + 7, 0x30FFE0B0);
        // Corner fittings on the cover.
        for (int cx : new int[]{x0 - 7, x0 + W - 1})
            for (int cy : new int[]{y0 - 6, y0 + H + 1}) {
                g.fill(cx, cy, cx + 8, cy + 6, 0xFFB08A3E);
                g.fill(cx + 1, cy + 1, cx + 7, cy + 5, 0xFFD9B45A);
            }
        // Page edges as thin stacked lines.
        for (int i = 3; i >= 1; i--) {
            int col = i % 2 == 0 ? 0xFFD8C49A : 0xFFE9DAB4;
            g.fill(x0 - i, y0 + i, x0 + W / 2, y0 + H + i, col);
            g.fill(x0 + W / 2, y0 + i, x0 + W + i, y0 + H + i, col);
        }
        g.fill(x0, y0, x0 + W, y0 + H, PAPER);
        // A soft shade at the gutter, fading away from the spine.
        for (int i = 0; i < 14; i++) {
            // Alpha fades from 60 at the spine to about 4 at the 14th column. The colour uses
            // alpha as the top byte: i = 7 gives 30 << 24 | 0x8A6A3A.
            int col = ((int) (60f * (1f - i / 14f))) << 24 | 0x8A6A3A;
            g.fill(x0 + W / 2 - 1 - i, y0, x0 + W / 2 - i, y0 + H, col);
            g.fill(x0 + W / 2 + i, y0, x0 + W / 2 + 1 + i, y0 + H, col);
        }
        g.fill(x0, y0, x0 + W, y0 + 1, PAPER_EDGE);
        g.fill(x0 + W / 2 - 1, y0, x0 + W / 2 + 1, y0 + H, 0x806A4A26); // spine shadow
        // A red ribbon bookmark hanging from the top edge.
        int rx = x0 + W / 2 + 22;
        g.fill(rx, y0 - 6, rx + 6, y0 + 26, 0xFF9E1B22);
        g.fill(rx + 1, y0 - 6, rx + 2, y0 + 26, 0xFFC23B40); // sheen
        g.fill(rx, y0 + 26, rx + 3, y0 + 29, 0xFF9E1B22);
        g.fill(rx + 3, y0 + 26, rx + 6, y0 + 29, 0xFF7A1418); // V notch

        for (int side = 0; side < 2; side++) {
            int idx = spread * 2 + side;
            if (idx >= pages.size()) break;
            int px = pageX(side);
            drawPage(g, pages.get(idx), idx, px, side, mouseX, mouseY);
            // Folios are 1-based; the cover is page 1.
            String n = String.valueOf(idx + 1);
            g.drawString(font, n, side == 0 ? x0 + MARGIN + 25 : x0 + W - MARGIN - 25 - font.width(n),
                    y0 + H - 17, INK_FAINT, false);
        }
    }

    /** A centred title, shrunk to fit, over a rule with a small ornament in
     *  the chapter colour. */
    private void drawTitle(GuiGraphics g, String text, int x, int y, int accent) {
        // Titles wider than 112px shrink: a 140px title is drawn at 0.8. An empty text gives scale
        // 1 and only the rule.
        float scale = Math.min(1f, 112f / Math.max(1, font.width(text)));
        g.pose().pushPose();
        g.pose().translate(x + PAGE_W / 2f, y, 0);
        g.pose().scale(scale, scale, 1f);
        // Centred in scaled space, since the pose was translated to the column centre before
        // scaling.
        g.drawString(font, text, -font.width(text) / 2, 0, INK_TITLE, false);
        g.pose().popPose();
        int cx = x + PAGE_W / 2, ly = y + 12;
        g.fill(x + 14, ly, cx - 5, ly + 1, shade(accent, 0.85f));
        g.fill(cx + 5, ly, x + PAGE_W - 14, ly + 1, shade(accent, 0.85f));
        // Ornament: a small block crossed by a taller stroke.
        g.fill(cx - 2, ly - 2, cx + 2, ly + 3, accent);
        g.fill(cx - 1, ly - 3, cx + 1, ly + 4, accent);
    }

    /** Draws an item scaled about its top-left corner and records it for the
     *  tooltip when hovered. */
    private void item(GuiGraphics g, ItemStack s, float x, float y, float scale, int mouseX, int mouseY) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        g.renderItem(s, 0, 0);
        g.pose().popPose();
        // Hit test is in screen coordinates: an item at scale 0.75 covers 12px.
        if (mouseX >= x && mouseX < x + 16 * scale && mouseY >= y && mouseY < y + 16 * scale) hovered = s;
    }

    /** An illustration panel: a cream inset, ruled in the accent colour, with
     *  up to five items in a row. */
    private void artPlate(GuiGraphics g, List<ItemStack> art, int x, int y, int accent, int mouseX, int mouseY) {
        int h = 40;
        g.fill(x + 2, y, x + PAGE_W - 2, y + h, 0xFFEADBB6);
        g.fill(x + 4, y + 2, x + PAGE_W - 4, y + h - 2, 0xFFF7EED8);
        g.renderOutline(x + 2, y, PAGE_W - 4, h, shade(accent, 0.8f));
        // Only the first five items are drawn. An empty list draws the plate alone, and the loop
        // never uses the infinite step.
        int n = Math.min(5, art.size());
        // Fewer items draw larger; four or five shrink to fit the plate.
        float scale = n <= 2 ? 2f : n == 3 ? 1.9f : 1.6f;
        float span = PAGE_W - 16;
        // Items sit at the centres of equal slots: with three, step is 126 / 3 = 42.
        float step = span / n;
        for (int i = 0; i < n; i++) {
            float cx = x + 8 + step * (i + 0.5f);
            g.fill((int) cx - 9, y + h - 7, (int) cx + 9, y + h - 5, 0x22000000); // grounding shadow
            item(g, art.get(i), cx - 8 * scale, y + h / 2f - 8 * scale - 1, scale, mouseX, mouseY);
        }
    }

    private void drawPage(GuiGraphics g, Page p, int idx, int x, int side, int mouseX, int mouseY) {
        int accent = p.chapter >= 0 ? chapters.get(p.chapter).color : 0xFF8A5A2A;
        int y = y0 + 10;
        switch (p.special) {
            case "cover" -> drawCover(g, x, y, mouseX, mouseY);
            case "contents" -> {
                drawTitle(g, "Contents", x, y, 0xFF8A5A2A);
                drawContents(g, p.part, x, mouseX, mouseY);
            }
            case "index" -> drawIndex(g, p, x, y, accent, mouseX, mouseY);
            case "recipe" -> {
                drawTitle(g, p.topic.title, x, y, accent);
                drawRecipe(g, p.topic.recipe, x, y0 + BODY_TOP, mouseX, mouseY);
            }
            default -> {
                drawTitle(g, p.topic.title + (p.part > 0 ? " (cont.)" : ""), x, y, accent);
                int ly = y0 + BODY_TOP;
                if (p.part == 0 && !p.topic.art.isEmpty()) {
                    // The plate starts 6px above the body and the text resumes 40px lower,
                    // together the 46px reserved in layoutTopic.
                    artPlate(g, p.topic.art, x, ly - 6, accent, mouseX, mouseY);
                    ly += 40;
                }
                for (Row r : p.rows) { drawRow(g, r, x, ly, accent, mouseX, mouseY); ly += r.height(); }
            }
        }
    }

    private void drawRow(GuiGraphics g, Row r, int x, int ly, int accent, int mouseX, int mouseY) {
        if (r instanceof TextRow t) {
            if (t.bullet) g.fill(x + 1, ly + 3, x + 4, ly + 6, accent); // small chapter-coloured mark
            g.drawString(font, t.text, x + (t.bullet ? 8 : 0), ly, INK, false);
        } else if (r instanceof IconRow i) {
            int ix = x;
            for (int k = 0; k < Math.min(4, i.icons.size()); k++) {
                item(g, i.icons.get(k), ix, ly, 0.75f, mouseX, mouseY);
                ix += 12;
            }
            // Name and annotation share one indent: past the icon column, or
            // the left margin when there is no icon column. Fits plain font
            // width instead of a fixed character count.
            int tx = i.icons.isEmpty() ? x : x + Math.max(14, Math.min(4, i.icons.size()) * 12 + 3);
            // The name is cut to the width left after the icon column.
            g.drawString(font, font.plainSubstrByWidth(i.name.getString(), x + PAGE_W - tx), tx, ly + 1, INK_TITLE, false);
            for (int k = 0; k < i.detail.size(); k++)
                g.drawString(font, i.detail.get(k), tx, ly + 11 + k * 9, INK_SOFT, false);
        }
    }

    private void drawCover(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        g.pose().pushPose();
        g.pose().translate(x + PAGE_W / 2f, y + 2, 0);
        g.pose().scale(1.6f, 1.6f, 1f);
        g.drawString(font, title, -font.width(title) / 2, 0, INK_TITLE, false);
        g.pose().popPose();
        g.drawString(font, subtitle, x + PAGE_W / 2 - font.width(subtitle) / 2, y + 17, INK_SOFT, false);
        // An empty title draws only the rule and its ornament.
        drawTitle(g, "", x, y + 18, 0xFF8A5A2A); // a quiet rule under the lead
        artPlate(g, coverArt, x, y + 36, 0xFF8A5A2A, mouseX, mouseY);
        // Intro text below the art plate, cut off at the bottom of the body.
        int ly = y + 82;
        for (String para : intro.split("\n")) {
            for (var line : font.split(net.minecraft.network.chat.Component.literal(para), PAGE_W)) {
                // Checked per line, so a long intro is cut mid-paragraph.
                if (ly > y0 + BODY_BOTTOM) return; // never write into the folio line
                g.drawString(font, line, x, ly, INK, false);
                ly += 10;
            }
            ly += 3;
        }
    }

    private void drawContents(GuiGraphics g, int part, int x, int mouseX, int mouseY) {
        int ly = y0 + BODY_TOP;
        for (int e = part * CONTENTS_LINES;
             e < Math.min(entries.size(), (part + 1) * CONTENTS_LINES); e++) {
            Entry en = entries.get(e);
            boolean hover = mouseX >= x - 2 && mouseX < x + PAGE_W + 2 && mouseY >= ly - 1 && mouseY < ly + 10;
            // Every entry belongs to a chapter, so the index is never -1 here.
            int col = chapters.get(en.chapter).color;
            if (hover) g.fill(x - 2, ly - 1, x + PAGE_W + 2, ly + 10, 0x30000000 | (col & 0xFFFFFF));
            String num = String.valueOf(en.page + 1);
            int nx = x + PAGE_W - font.width(num);
            // Leaves 20px of the space before the page number for the label's left offset and the
            // dot leaders.
            Component label = Component.literal(font.plainSubstrByWidth(en.label, nx - x - 20));
            if (en.heading) {
                g.fill(x, ly, x + 7, ly + 8, col);
                g.fill(x + 1, ly + 1, x + 6, ly + 2, shade(col, 1.3f));
                label = label.copy().withStyle(ChatFormatting.BOLD);
            }
            g.drawString(font, label, x + 10,
                    ly, hover ? shade(col, 0.7f) : (en.heading ? INK_TITLE : INK), false);
            // A dot every 3px, starting 3px past the label and stopping 3px before the number.
            for (int dx = x + 10 + font.width(label) + 3; dx < nx - 3; dx += 3)
                g.fill(dx, ly + 7, dx + 1, ly + 8, INK_FAINT); // dot leaders
            g.drawString(font, num, nx, ly, hover ? shade(col, 0.7f) : INK_SOFT, false);
            ly += 11;
        }
    }

    /** A chapter's recipes as a tile grid; hovering a tile names its output
     *  and clicking opens that recipe. */
    private void drawIndex(GuiGraphics g, Page p, int x, int y, int accent, int mouseX, int mouseY) {
        drawTitle(g, "Recipe index", x, y, accent);
        List<Topic> rs = indexTopics.getOrDefault(p.chapter, List.of());
        for (int i = p.part * 20; i < Math.min(rs.size(), p.part * 20 + 20); i++) {
            int k = i - p.part * 20;
            int ix = x + 8 + (k % 5) * 26, iy = y0 + BODY_TOP + 2 + (k / 5) * 30;
            boolean hover = mouseX >= ix && mouseX < ix + 22 && mouseY >= iy && mouseY < iy + 22;
            slot(g, ix, iy, 22, hover ? accent : 0);
            ItemStack out = recipeOutput(rs.get(i).recipe);
            g.renderItem(out, ix + 3, iy + 3);
            // Empty outputs, from unloaded recipes, get no tooltip.
            if (hover && !out.isEmpty()) hovered = out; // shows the item's real name
        }
    }

    /** A bevelled slot cell of [s]px, optionally washed in a highlight colour. */
    private void slot(GuiGraphics g, int x, int y, int s, int highlight) {
        // 0 means no highlight; chapter colours always carry alpha and so are never 0.
        g.fill(x, y, x + s, y + s, highlight != 0 ? (0x40000000 | (highlight & 0xFFFFFF)) : 0xFFE2D1A6);
        g.fill(x, y, x + s, y + 1, 0xFFB79F72);
        g.fill(x, y, x + 1, y + s, 0xFFB79F72);
        g.fill(x, y + s - 1, x + s, y + s, 0xFFFAF1DA);
        g.fill(x + s - 1, y, x + s, y + s, 0xFFFAF1DA);
    }

    private Recipe<?> recipe(net.minecraft.resources.ResourceLocation id) {
        // Null without a world, without an id, or for an id the recipe manager doesn't know.
        if (minecraft == null || minecraft.level == null || id == null) return null;
        return minecraft.level.getRecipeManager().byKey(id)
                .map(net.minecraft.world.item.crafting.RecipeHolder::value).orElse(null);
    }

    private ItemStack recipeOutput(net.minecraft.resources.ResourceLocation id) {
        Recipe<?> r = recipe(id);
        return r == null || minecraft.level == null ? ItemStack.EMPTY
                : r.getResultItem(minecraft.level.registryAccess());
    }

    /** Ingredient slots cycle every second so tags show all accepted items. */
    private ItemStack cycle(net.minecraft.world.item.crafting.Ingredient ing) {
        var items = ing.getItems();
        if (items.length == 0) return ItemStack.EMPTY;
        // Changes once a second. Ingredients with the same number of options change together.
        return items[(int) ((System.currentTimeMillis() / 1000) % items.length)];
    }

    /** A full recipe page: the grid exactly as the table arranges it, the
     *  output, and the parameters that matter. */
    private void drawRecipe(GuiGraphics g, net.minecraft.resources.ResourceLocation id,
                            int x, int y, int mouseX, int mouseY) {
        Recipe<?> r = recipe(id);
        if (r == null) { g.drawString(font, "Recipe not loaded", x, y, INK_SOFT, false); return; }
        ItemStack out = r.getResultItem(minecraft.level.registryAccess());
        int cell = 20, gx = x + 6, gy = y + 8;
        if (r instanceof net.minecraft.world.item.crafting.AbstractCookingRecipe cook) {
            // Cooking: the input, the workstation, then the product and the
            // cooking time.
            slot(g, gx + 10, gy + 20, cell - 2, 0);
            // Cooking recipes show only their first ingredient.
            item(g, cycle(cook.getIngredients().get(0)), gx + 11, gy + 21, 1f, mouseX, mouseY);
            // Smoking recipes show a smoker; every other cooking type shows a furnace.
            item(g, new ItemStack(r.getType() == net.minecraft.world.item.crafting.RecipeType.SMOKING
                    ? net.minecraft.world.item.Items.SMOKER : net.minecraft.world.item.Items.FURNACE),
                    gx + 40, gy + 21, 1f, mouseX, mouseY);
            g.drawString(font, "→", gx + 64, gy + 25, INK_SOFT, false);
            slot(g, gx + 76, gy + 20, cell - 2, 0);
            item(g, out, gx + 77, gy + 21, 1f, mouseX, mouseY);
            g.renderItemDecorations(font, out, gx + 77, gy + 21);
            // Cooking time is in ticks at 20 per second: 200 gives "10.0 seconds".
            g.drawString(font, (cook.getCookingTime() / 20f) + " seconds", gx + 10, gy + 48, INK_SOFT, false);
        } else {
            // A shapeless recipe is laid out three per row in ingredient order.
            int w = r instanceof net.minecraft.world.item.crafting.ShapedRecipe sr ? sr.getWidth() : 3;
            var ings = r.getIngredients();
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 3; col++) {
                    int sx = gx + col * cell, sy = gy + row * cell;
                    slot(g, sx, sy, cell - 2, 0);
                    // Rows are w wide: in a 2-wide recipe, row 1, column 0 is ingredient 2.
                    // Columns at or past w stay empty.
                    int i = row * w + col;
                    if (col < w && i < ings.size() && !ings.get(i).isEmpty())
                        item(g, cycle(ings.get(i)), sx + 1, sy + 1, 1f, mouseX, mouseY);
                }
            g.drawString(font, "→", gx + 3 * cell + 4, gy + cell + 5, INK_SOFT, false);
            slot(g, gx + 3 * cell + 16, gy + cell, cell - 2, 0);
            item(g, out, gx + 3 * cell + 17, gy + cell + 1, 1f, mouseX, mouseY);
            g.renderItemDecorations(font, out, gx + 3 * cell + 17, gy + cell + 1);
            if (!(r instanceof net.minecraft.world.item.crafting.ShapedRecipe))
                g.drawString(font, "Shapeless: any arrangement", x, gy + cell * 3 + 6, INK_SOFT, false);
        }
        // The product's name, centred under the recipe.
        var name = font.split(out.getHoverName(), PAGE_W);
        int ny = y + 92;
        for (var l : name) {
            g.drawString(font, l, x + PAGE_W / 2 - font.width(l) / 2, ny, INK_TITLE, false);
            ny += 10;
        }
    }

    /** A text-only handbook button: inked label in theme colours, no vanilla
     *  plate, so it reads as printed ink rather than a GUI in the book. */
    private class InkButton extends AbstractButton {
        private final Runnable action;
        InkButton(int x, int y, int w, int h, Component msg, Runnable action) { super(x, y, w, h, msg); this.action = action; }
        @Override public void onPress() { action.run(); }
        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
            // Disabled buttons never highlight, even when hovered.
            boolean hot = active && isHoveredOrFocused();
            int col = !active ? INK_FAINT : hot ? INK_TITLE : INK_SOFT;
            if (hot) g.fill(getX(), getY(), getX() + width, getY() + height, 0x18000000);
            g.fill(getX() + 2, getY() + height - 1, getX() + width - 2, getY() + height,
                    active ? (hot ? INK_TITLE : INK_FAINT) : 0x40AE9A78);
            g.drawString(font, getMessage(), getX() + width / 2 - font.width(getMessage()) / 2,
                    getY() + (height - 8) / 2 + 1, col, false);
        }
        @Override protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }
}
