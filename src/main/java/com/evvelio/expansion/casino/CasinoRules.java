/*
 * Defines the rules, odds and payouts for ten table games, each addressed by its position in IDS,
 * and runs single rounds of them through the nested Session. The class-level helpers work without
 * state. They give choice counts and labels, win probabilities found by enumeration or by a cached
 * dynamic program, card and dice encodings, and integer hand values whose natural order ranks
 * poker hands. A Session is built for one game id, choice and return-to-player value, then driven
 * by start, by act calls that actionCost checks, and optionally by close. A round ends in finish,
 * which records gross and sets phase to 2. Fixed-odds games pay rtp divided by the win
 * probability, while the others multiply fixed tables by scale().
 */
package com.evvelio.expansion.casino;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.random.RandomGenerator;
import java.util.stream.IntStream;

/** Casino catalog, game rules, and settlement mathematics. */
public final class CasinoRules {
    /**
     * Position in this list is the game number that every switch below uses: ember_point is 0 and
     * lucky_cinders is 9. index() maps an id to that number.
     */
    public static final List<String> IDS = List.of("ember_point", "triad_cauldron", "lantern_roulette",
            "pebble_sweep", "between_gates", "community_copper", "split_tiles", "staged_stakes",
            "three_card_guild", "lucky_cinders");

    /**
     * Action codes accepted by actionCost and act; whether a game allows one, and what extra stake
     * it costs, is decided per game in actionCost.
     */
    public static final int PLAY = 3;
    public static final int PASS = 4;
    public static final int EXTRA = 5;

    /**
     * A card is an int 0..51: card % 13 picks the rank text and card / 13 the suit, so 0 is the
     * two of the first suit and 51 the ace of the last.
     */
    private static final String[] RANKS = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
    private static final String[] SUITS = {"♣", "♦", "♥", "♠"};
    /**
     * Pockets counted as red; Black is built as the rest of 1..36, so zero belongs to neither
     * colour.
     */
    private static final int[] REDS = {1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36};

    /**
     * A roulette wager; the pockets it covers decide both whether a spin wins and its probability
     * on a 37-pocket wheel.
     */
    public record Bet(String label, int[] pockets, String category) {
        /**
         * The compact constructor copies the array, so later writes to the caller's array, such as
         * the shared REDS table, cannot change the bet.
         */
        public Bet {
            pockets = pockets.clone();
        }

        public boolean contains(int pocket) {
            return Arrays.stream(pockets).anyMatch(number -> number == pocket);
        }

        /**
         * Covered pockets over 37; for example a six line gives 6/37, about 0.162.
         */
        public double probability() {
            return pockets.length / 37.0d;
        }
    }

    /**
     * Built once at class load, after REDS is initialized, which this initializer needs. Its 132
     * entries set the roulette choice count, and list order is the choice number.
     */
    public static final List<Bet> ROULETTE = rouletteBets();

    private CasinoRules() {}

    /**
     * Linear lookup in IDS; an unknown id throws instead of yielding -1, so a Session never holds
     * an invalid game number.
     */
    public static int index(String id) {
        int index = IDS.indexOf(id);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown casino game: " + id);
        }
        return index;
    }

    /**
     * Number of selectable options for a game; Session clamps its initial choice into 0..choices-1
     * and select rejects values outside it. Single-option games report 1 so that choice 0 stays
     * valid.
     */
    public static int choices(int game) {
        return switch (game) {
            case 1 -> 23; // small, big, any triple, 14 sums, six triples
            case 2 -> ROULETTE.size(); // precomputed lines, dozens, columns, and colors
            case 3 -> 4;
            case 6, 9 -> 3; // pair split; cumulative Farkle target
            default -> 1;
        };
    }

    /**
     * Out-of-range choices get the placeholder "Choose" instead of an exception.
     */
    public static String choiceLabel(int game, int choice) {
        if (choice < 0 || choice >= choices(game)) {
            return "Choose";
        }
        return switch (game) {
            // Sic bo layout: 0 small, 1 big, 2 any triple, 3..16 the sums 4..17 (choice + 1), and
            // 17..22 the specific triples 1..6 (choice - 16); for example choice 9 reads "Sum 10".
            case 1 -> choice == 0 ? "Small 4–10" : choice == 1 ? "Big 11–17"
                    : choice == 2 ? "Any triple" : choice < 17 ? "Sum " + (choice + 1)
                    : "Triple " + (choice - 16);
            case 2 -> ROULETTE.get(choice).label();
            // Shown as 1..4 to match the remainder computed in start, which is compared against
            // choice + 1.
            case 3 -> "Remainder " + (choice + 1);
            // Each label names which of tiles B, C or D pairs with tile A, matching tilePair,
            // where split s pairs tile 0 with tile s + 1.
            case 6 -> switch (choice) {
                case 0 -> "AB / CD";
                case 1 -> "AC / BD";
                default -> "AD / BC";
            };
            case 9 -> "Target " + target(choice);
            default -> "";
        };
    }

    /** Winning probability of the choice, or NaN where it is not fixed. */
    public static double chance(int game, int choice) {
        // Games 4 to 8 depend on player decisions and hidden cards, so they report NaN; callers
        // such as displayedGross must test for it.
        return switch (game) {
            // rollPoint divides rtp by the same constant, so the craps payout equals the gross
            // that displayedGross reports.
            case 0 -> 0.49292929292929294d; // precise craps line-bet outcome probability
            case 1 -> sicBoChance(choice);
            case 2 -> ROULETTE.get(choice).probability();
            case 3 -> 0.25d;
            // On first use for a target this builds the cached Farkle table; later calls read it.
            case 9 -> farkleChance(target(choice));
            default -> Double.NaN;
        };
    }

    /**
     * The gross multiple that makes the expected return equal the clamped rtp is rtp / p. For rtp
     * 0.95 on Red (p = 18/37) this is about 1.953. NaN covers both undetermined and
     * zero-probability choices.
     */
    public static double displayedGross(int game, int choice, double rtp) {
        double probability = chance(game, choice);
        return Double.isFinite(probability) && probability > 0.0d
                ? clampReturn(rtp) / probability : Double.NaN;
    }

    /**
     * Keeps the return between 0.05 and 1.5 and replaces NaN or infinities with 0.95, so the
     * divisions by probabilities, and scale(), stay bounded.
     */
    public static double clampReturn(double value) {
        return !Double.isFinite(value) ? 0.95d : Math.max(0.05d, Math.min(1.5d, value));
    }

    public static String card(int card) {
        return RANKS[card % 13] + SUITS[card / 13];
    }

    /**
     * Numeric rank 2..14 with the ace highest at 14; hand evaluation indexes its counts arrays of
     * size 15 by this value.
     */
    public static int rank(int card) {
        return card % 13 + 2;
    }

    /**
     * Farkle target for a choice; any value other than 1 or 2 falls back to 500, so the result is
     * always one that farkleChance accepts.
     */
    public static int target(int choice) {
        return switch (choice) {
            case 1 -> 750;
            case 2 -> 1000;
            default -> 500;
        };
    }

    /**
     * Small and big exclude triples; the sum and triple bets do not. Sum 4 (choice 3) wins only on
     * 1-1-2 in its three orders.
     */
    public static boolean sicBoWin(int choice, int first, int second, int third) {
        int total = first + second + third;
        boolean triple = first == second && second == third;
        if (choice == 0) {
            return !triple && total >= 4 && total <= 10;
        }
        if (choice == 1) {
            return !triple && total >= 11 && total <= 17;
        }
        if (choice == 2) {
            return triple;
        }
        // Choices 3..16 test for the total choice + 1; a triple counts when its total matches.
        if (choice < 17) {
            return total == choice + 1;
        }
        // Remaining choices 17..22 need all three dice to equal choice - 16.
        return triple && first == choice - 16;
    }

    /**
     * Exact probability found by enumerating all 216 ordered outcomes of three dice; for example
     * any triple gives 6/216 and small gives 105/216.
     */
    public static double sicBoChance(int choice) {
        // Out-of-range choices report zero rather than throwing.
        if (choice < 0 || choice >= 23) {
            return 0.0d;
        }
        int wins = 0;
        for (int a = 1; a <= 6; a++) {
            for (int b = 1; b <= 6; b++) {
                for (int c = 1; c <= 6; c++) {
                    if (sicBoWin(choice, a, b, c)) {
                        wins++;
                    }
                }
            }
        }
        return wins / 216.0d;
    }

    /**
     * Adds 37 straight numbers, 6 even-money bets, 3 dozens, 3 columns, 12 streets, 11 six lines
     * and 60 splits, 132 bets in all, and returns them as an unmodifiable list.
     */
    private static List<Bet> rouletteBets() {
        List<Bet> bets = new ArrayList<>();
        for (int number = 0; number <= 36; number++) {
            bets.add(new Bet("Number " + number, new int[]{number}, "Straight"));
        }
        bets.add(new Bet("Red", REDS, "Outside"));
        bets.add(new Bet("Black", IntStream.rangeClosed(1, 36)
                .filter(number -> Arrays.stream(REDS).noneMatch(red -> red == number)).toArray(), "Outside"));
        bets.add(new Bet("Odd", IntStream.rangeClosed(1, 36).filter(n -> n % 2 == 1).toArray(), "Outside"));
        bets.add(new Bet("Even", IntStream.rangeClosed(1, 36).filter(n -> n % 2 == 0).toArray(), "Outside"));
        bets.add(new Bet("Low 1–18", IntStream.rangeClosed(1, 18).toArray(), "Outside"));
        bets.add(new Bet("High 19–36", IntStream.rangeClosed(19, 36).toArray(), "Outside"));
        for (int dozen = 0; dozen < 3; dozen++) {
            bets.add(new Bet("Dozen " + (dozen + 1),
                    IntStream.rangeClosed(dozen * 12 + 1, dozen * 12 + 12).toArray(), "Dozens"));
        }
        // (number - 1) % 3 puts 1, 4, 7 and so on in Column 1 and 3, 6, 9 in Column 3. The loop
        // variable is copied because the lambda needs an effectively final value.
        for (int column = 0; column < 3; column++) {
            final int currentColumn = column;
            bets.add(new Bet("Column " + (column + 1), IntStream.rangeClosed(1, 36)
                    .filter(number -> (number - 1) % 3 == currentColumn).toArray(), "Columns"));
        }
        // Streets start at 1, 4, ..., 34; a six line joins two adjacent streets, so its last start
        // is 31.
        for (int start = 1; start < 36; start += 3) {
            bets.add(new Bet("Street " + start + "–" + (start + 2), new int[]{start, start + 1, start + 2}, "Streets"));
        }
        for (int start = 1; start < 33; start += 3) {
            bets.add(new Bet("Six " + start + "–" + (start + 5),
                    new int[]{start, start + 1, start + 2, start + 3, start + 4, start + 5}, "Six lines"));
        }
        // Horizontal splits skip multiples of 3, which end a row (3 and 4 are not adjacent);
        // vertical splits pair n with n + 3 up to 33/36.
        for (int number = 1; number <= 36; number++) {
            if (number % 3 != 0) {
                bets.add(new Bet("Split " + number + "/" + (number + 1), new int[]{number, number + 1}, "Splits"));
            }
            if (number <= 33) {
                bets.add(new Bet("Split " + number + "/" + (number + 3), new int[]{number, number + 3}, "Splits"));
            }
        }
        // Zero borders 1, 2 and 3, so its three splits are added by hand.
        bets.add(new Bet("Split 0/1", new int[]{0, 1}, "Splits"));
        bets.add(new Bet("Split 0/2", new int[]{0, 2}, "Splits"));
        bets.add(new Bet("Split 0/3", new int[]{0, 3}, "Splits"));
        return List.copyOf(bets);
    }

    /**
     * Independent dice 1..6, since nextInt(6) returns 0..5.
     */
    private static int[] roll(RandomGenerator random, int count) {
        int[] values = new int[count];
        for (int index = 0; index < count; index++) {
            values[index] = random.nextInt(6) + 1;
        }
        return values;
    }

    /**
     * In-place Fisher–Yates shuffle: each position from the end swaps with a uniform index at or
     * below it, itself included, which every permutation needs in order to be equally likely.
     */
    public static void shuffle(int[] values, RandomGenerator random) {
        for (int index = values.length - 1; index > 0; index--) {
            int swap = random.nextInt(index + 1);
            int value = values[index];
            values[index] = values[swap];
            values[swap] = value;
        }
    }

    /**
     * Concatenates the arrays in argument order into a new array; visible() relies on that order
     * to list player cards before board or dealer cards.
     */
    public static int[] join(int[]... groups) {
        return Arrays.stream(groups).flatMapToInt(Arrays::stream).toArray();
    }

    /** Splits four tiles into two pairs by the given split; the lower hand comes first. */
    public static int[] tilePair(int[] tiles, int split) {
        // Only four tiles and split 0..2 are accepted; split s puts tile 0 with tile s + 1 and the
        // other two together.
        if (tiles.length != 4 || split < 0 || split > 2) {
            throw new IllegalArgumentException("Invalid split");
        }
        int other = split + 1;
        // Each hand is the sum of its two tiles mod 10. For tiles 3, 8, 5, 9 with split 1 this
        // gives (3 + 5) % 10 = 8 and (8 + 9) % 10 = 7, returned as {7, 8}.
        int first = (tiles[0] + tiles[other]) % 10;
        int second = 0;
        for (int index = 1; index < 4; index++) {
            if (index != other) {
                second += tiles[index];
            }
        }
        second %= 10;
        return new int[]{Math.min(first, second), Math.max(first, second)};
    }

    /**
     * Dealer strategy: compares the three splits by the lower hand first, then the higher, and the
     * {-1, -1} seed loses to any split. For tiles 3, 8, 5, 9 the splits give {1, 4}, {7, 8} and
     * {2, 3}, so {7, 8} is kept.
     */
    public static int[] bestTilePair(int[] tiles) {
        int[] best = {-1, -1};
        for (int split = 0; split < 3; split++) {
            int[] candidate = tilePair(tiles, split);
            if (candidate[0] > best[0] || candidate[0] == best[0] && candidate[1] > best[1]) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Encodes a five-card hand as a long via value(). The category comes first, 0 (high card) to 8
     * (straight flush), then up to five tie-break ranks, so comparing the longs compares hands.
     */
    public static long fiveCard(int[] cards) {
        if (cards.length != 5) {
            throw new IllegalArgumentException("Five cards required");
        }
        // Indexed by rank 2..14, with slots 0 and 1 unused. The flush test compares each card's
        // suit with the first card's.
        int[] counts = new int[15];
        boolean flush = true;
        for (int card : cards) {
            counts[rank(card)]++;
            flush &= card / 13 == cards[0] / 13;
        }
        int straight = straightHigh(counts, 5);
        List<Integer> ranks = new ArrayList<>();
        for (int rank = 2; rank <= 14; rank++) {
            if (counts[rank] > 0) {
                ranks.add(rank);
            }
        }
        // Orders ranks by how many cards share them, then by rank descending, so the set or pair
        // rank leads and kickers follow high to low; K K 9 9 4 gives K, 9, 4.
        ranks.sort(Comparator.comparingInt((Integer rank) -> counts[rank]).reversed().thenComparing(Comparator.reverseOrder()));
        int first = ranks.get(0);
        int firstCount = counts[first];
        // Checks run from the strongest category down and return at the first match, so a hand is
        // valued only by its highest category.
        if (flush && straight > 0) {
            return value(8, straight);
        }
        if (firstCount == 4) {
            return value(7, first, ranks.get(1));
        }
        // A full house is the leading triple plus a second rank with count 2; ties break on the
        // triple rank, then the pair rank.
        if (firstCount == 3 && counts[ranks.get(1)] == 2) {
            return value(6, first, ranks.get(1));
        }
        if (flush) {
            return value(5, descending(counts));
        }
        if (straight > 0) {
            return value(4, straight);
        }
        if (firstCount == 3) {
            return value(3, toInts(ranks));
        }
        if (firstCount == 2 && counts[ranks.get(1)] == 2) {
            // Two pair stores the higher pair, then the lower pair, then the single kicker at
            // index 2 of the sorted ranks.
            return value(2, Math.max(first, ranks.get(1)), Math.min(first, ranks.get(1)), ranks.get(2));
        }
        if (firstCount == 2) {
            return value(1, toInts(ranks));
        }
        return value(0, descending(counts));
    }

    /**
     * Tries every 5-card subset, 21 of them for seven cards, and keeps the highest encoded value;
     * the loop bounds keep a < b < c < d < e, so each subset is seen once.
     */
    public static long bestFive(int[] cards) {
        if (cards.length < 5 || cards.length > 7) {
            throw new IllegalArgumentException("Five to seven cards required");
        }
        long best = -1;
        for (int a = 0; a < cards.length - 4; a++) {
            for (int b = a + 1; b < cards.length - 3; b++) {
                for (int c = b + 1; c < cards.length - 2; c++) {
                    for (int d = c + 1; d < cards.length - 1; d++) {
                        for (int e = d + 1; e < cards.length; e++) {
                            best = Math.max(best, fiveCard(new int[]{cards[a], cards[b], cards[c], cards[d], cards[e]}));
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Inverse of value(): 759,375 is 15^5, so the division strips the five rank digits and leaves
     * the category.
     */
    public static int category(long value) {
        return (int) (value / 759_375L);
    }

    /**
     * Reads the first base-15 rank digit, 50,625 being 15^4. For a straight this is the high card,
     * and for a pair it is the pair rank.
     */
    public static int topRank(long value) {
        return (int) ((value / 50_625L) % 15L);
    }

    public static String handName(long value) {
        return switch (category(value)) {
            // A straight flush whose high rank is the ace (14) is the royal; the wheel has high
            // rank 5 and stays a plain straight flush.
            case 8 -> topRank(value) == 14 ? "Royal flush" : "Straight flush";
            case 7 -> "Four of a kind";
            case 6 -> "Full house";
            case 5 -> "Flush";
            case 4 -> "Straight";
            case 3 -> "Three of a kind";
            case 2 -> "Two pair";
            case 1 -> "Pair";
            default -> "High card";
        };
    }

    /**
     * Ante multiplier in the community game, by the player's category; anything below a flush pays
     * 1. act adds 1 for the returned ante and applies scale().
     */
    public static double holdemAnte(long value) {
        return switch (category(value)) {
            case 8 -> topRank(value) == 14 ? 100.0d : 20.0d;
            case 7 -> 10.0d;
            case 6 -> 3.0d;
            case 5 -> 2.0d;
            default -> 1.0d;
        };
    }

    /**
     * The dealer qualifies with two pair or better, or with a pair of rank 4 or higher; topRank of
     * a pair value is the pair rank, so a pair of threes fails.
     */
    public static boolean qualifiesHoldem(long value) {
        return category(value) > 1 || category(value) == 1 && topRank(value) >= 4;
    }

    /**
     * Net odds for the ride game by category. A pair pays 1 only at rank 10 or above, so lower
     * pairs pay nothing. act pays stakes × (net + 1) × scale().
     */
    public static int rideNet(long value) {
        return switch (category(value)) {
            case 8 -> topRank(value) == 14 ? 1_000 : 200;
            case 7 -> 50;
            case 6 -> 11;
            case 5 -> 8;
            case 4 -> 5;
            case 3 -> 3;
            case 2 -> 2;
            case 1 -> topRank(value) >= 10 ? 1 : 0;
            default -> 0;
        };
    }

    /**
     * Three-card values use the same encoding with categories 0..5; here trips outrank a straight
     * and a straight outranks a flush.
     */
    public static long threeCard(int[] cards) {
        if (cards.length != 3) {
            throw new IllegalArgumentException("Three cards required");
        }
        int[] counts = new int[15];
        boolean flush = true;
        for (int card : cards) {
            counts[rank(card)]++;
            flush &= card / 13 == cards[0] / 13;
        }
        // With three cards there cannot be both a trip and a pair, and a pair leaves exactly one
        // other rank, found below as the kicker.
        int straight = straightHigh(counts, 3);
        int trip = 0;
        int pair = 0;
        for (int rank = 2; rank <= 14; rank++) {
            if (counts[rank] == 3) {
                trip = rank;
            }
            if (counts[rank] == 2) {
                pair = rank;
            }
        }
        if (flush && straight > 0) {
            return value(5, straight);
        }
        if (trip > 0) {
            return value(4, trip);
        }
        if (straight > 0) {
            return value(3, straight);
        }
        if (flush) {
            return value(2, descending(counts));
        }
        if (pair > 0) {
            int kicker = 0;
            for (int rank = 2; rank <= 14; rank++) {
                if (counts[rank] == 1) {
                    kicker = rank;
                }
            }
            return value(1, pair, kicker);
        }
        return value(0, descending(counts));
    }

    /**
     * The dealer qualifies with a pair or better, or with a high card of rank 12 (queen) or above.
     * For a high-card value, topRank is the top card because descending lists ranks from 14 down.
     */
    public static boolean qualifiesThree(int[] cards) {
        long value = threeCard(cards);
        return category(value) > 0 || topRank(value) >= 12;
    }

    public static String threeName(long value) {
        return switch (category(value)) {
            case 5 -> "Straight flush";
            case 4 -> "Three of a kind";
            case 3 -> "Straight";
            case 2 -> "Flush";
            case 1 -> "Pair";
            default -> "High card";
        };
    }

    /**
     * Expands counts into a rank list from ace down, repeating each rank once per card; used for
     * flushes and high-card hands, where every card is a kicker.
     */
    private static int[] descending(int[] counts) {
        List<Integer> values = new ArrayList<>();
        for (int rank = 14; rank >= 2; rank--) {
            for (int count = 0; count < counts[rank]; count++) {
                values.add(rank);
            }
        }
        return toInts(values);
    }

    private static int[] toInts(List<Integer> values) {
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Packs the category and five rank digits in base 15, with missing ranks as 0; value(4, 9) = 4
     * × 759,375 + 9 × 50,625 = 3,493,125. Each digit is at most 14, so a higher category always
     * outweighs any ranks.
     */
    private static long value(int category, int... ranks) {
        long value = category;
        for (int index = 0; index < 5; index++) {
            value = value * 15L + (index < ranks.length ? ranks[index] : 0);
        }
        return value;
    }

    /**
     * Returns the high rank of a straight of the given length, or 0. Windows are tried from
     * ace-high downward so the highest straight wins, and the last window ends at length + 1,
     * which is 6-high for five cards.
     */
    private static int straightHigh(int[] counts, int length) {
        for (int high = 14; high >= length + 1; high--) {
            boolean straight = true;
            for (int offset = 0; offset < length; offset++) {
                straight &= counts[high - offset] > 0;
            }
            if (straight) {
                return high;
            }
        }
        // The ace also plays low: with the ace and 2..length present, the straight is reported
        // with high rank length, 5 for A-2-3-4-5, below every other straight.
        if (counts[14] > 0) {
            boolean wheel = true;
            for (int rank = 2; rank <= length; rank++) {
                wheel &= counts[rank] > 0;
            }
            if (wheel) {
                return length;
            }
        }
        return 0;
    }

    /**
     * Points for keeping the dice selected by mask, where bit i is die i. An empty mask or a bit
     * past the last die scores 0, as does any kept die other than 1 or 5 outside a triple.
     */
    public static int keepScore(int[] values, int mask) {
        if (mask <= 0 || mask >>> values.length != 0) {
            return 0;
        }
        // A triple counts only when there are exactly three dice and all are kept. Ones score
        // 1,000 and other faces face × 100, so 5-5-5 gives 500 rather than 150.
        if (values.length == 3 && mask == 7 && values[0] == values[1] && values[1] == values[2]) {
            return values[0] == 1 ? 1_000 : values[0] * 100;
        }
        // Otherwise ones score 100 and fives 50 each; for dice 1, 5, 3, mask 3 scores 150 while
        // mask 7 returns 0 because of the 3.
        int score = 0;
        for (int index = 0; index < values.length; index++) {
            if ((mask & 1 << index) != 0) {
                if (values[index] == 1) {
                    score += 100;
                } else if (values[index] == 5) {
                    score += 50;
                } else {
                    return 0;
                }
            }
        }
        return score;
    }

    /**
     * Every non-empty scoring mask, in increasing mask order; an empty list means the roll busts.
     */
    public static List<Integer> legalKeeps(int[] values) {
        List<Integer> masks = new ArrayList<>();
        for (int mask = 1; mask < 1 << values.length; mask++) {
            if (keepScore(values, mask) > 0) {
                masks.add(mask);
            }
        }
        return masks;
    }

    /**
     * Filled lazily, one table each for targets 500, 750 and 1000, indexed by score in 50-point
     * units and by dice left to throw.
     */
    private static final double[][][] FARKLE = new double[3][][];

    /**
     * Returns the chance of banking the target from 0 points with three dice under optimal keeps.
     * value[s][r] is the chance from s units with r dice to throw, and r = 3 also covers hot dice,
     * where all dice were kept and three are rolled again. Each keep adds at least one unit, so
     * filling s from units - 1 down to 0 reads only rows already done. synchronized guards the
     * one-time fill of the shared cache.
     */
    public static synchronized double farkleChance(int target) {
        int targetIndex = target == 500 ? 0 : target == 750 ? 1 : target == 1000 ? 2 : -1;
        if (targetIndex < 0) {
            throw new IllegalArgumentException("Unsupported target");
        }
        if (FARKLE[targetIndex] == null) {
            // Target 750 gives 15 units; any score at or above the target is a certain win, hence
            // the row of ones.
            int units = target / 50;
            double[][] value = new double[units + 1][4];
            Arrays.fill(value[units], 1.0d);
            for (int score = units - 1; score >= 0; score--) {
                for (int remaining = 1; remaining <= 3; remaining++) {
                    double total = 0.0d;
                    int outcomes = (int) Math.pow(6, remaining);
                    // Each code is a base-6 numeral naming one equally likely ordered roll, so
                    // averaging over 6^r codes gives the expected value.
                    for (int code = 0; code < outcomes; code++) {
                        int rest = code;
                        int[] dice = new int[remaining];
                        for (int index = 0; index < remaining; index++) {
                            dice[index] = rest % 6 + 1;
                            rest /= 6;
                        }
                        // A roll with no legal keep leaves best at 0, which is the bust.
                        double best = 0.0d;
                        for (int mask : legalKeeps(dice)) {
                            // Scores are multiples of 50, so the division is exact, and the cap at
                            // units maps every overshoot to the winning row.
                            int next = Math.min(units, score + keepScore(dice, mask) / 50);
                            int left = remaining - Integer.bitCount(mask);
                            best = Math.max(best, value[next][left == 0 ? 3 : left]);
                        }
                        total += best;
                    }
                    value[score][remaining] = total / outcomes;
                }
            }
            FARKLE[targetIndex] = value;
        }
        return FARKLE[targetIndex][0][3];
    }

    /**
     * Picks the keep mask that gives the highest chance of reaching the target from the current
     * score in points. Ties keep the lowest mask, and a bust roll returns 0. farkleChance rejects
     * any target other than 500, 750 or 1000 before the table index is chosen.
     */
    public static int optimalKeep(int[] values, int score, int target) {
        farkleChance(target);
        double[][] value = FARKLE[target == 500 ? 0 : target == 750 ? 1 : 2];
        int bestMask = 0;
        double best = -1.0d;
        for (int mask : legalKeeps(values)) {
            // Here score is in points, so it is added to the keep before converting to units.
            int next = Math.min(target / 50, (score + keepScore(values, mask)) / 50);
            int left = values.length - Integer.bitCount(mask);
            double candidate = value[next][left == 0 ? 3 : left];
            if (candidate > best) {
                best = candidate;
                bestMask = mask;
            }
        }
        return bestMask;
    }

    /**
     * Mutable state of one round: phase goes from 0 to 1 in start and to 2 in finish, after which
     * gross holds the payout in base-stake units, so a tie returning all three stakes sets 3.0.
     * Fields are shared between games; point is the craps point or the between-gates gap, and dice
     * also holds a roulette pocket or a swept number.
     */
    public static final class Session {
        public final int game;
        public final double rtp;
        public int choice;
        public int phase; // 0 ready, 1 active, 2 done
        /**
         * Counts rolls in craps and Farkle and stake decisions in the ride game, where it also
         * sets how many board cards visible() shows.
         */
        public int step;
        public int point;
        public int score;
        /**
         * Bits of the Farkle dice chosen to keep; cleared on each roll and by finish.
         */
        public int mask;
        /**
         * Units at risk, set by games 4, 5, 7 and 8 as the round proceeds; games 4 and 7 multiply
         * their payouts by it.
         */
        public int stakes = 1;
        public int[] dice = new int[0];
        public int[] cards = new int[0];
        public int[] dealer = new int[0];
        public int[] board = new int[0];
        public int[] deck = new int[0];
        public String status = "Choose your bet.";
        public double gross;
        /**
         * Next undealt position in deck, advanced by draw().
         */
        private int deckAt;

        /**
         * An unknown id throws in index; the choice is clamped into range and rtp into 0.05..1.5.
         */
        public Session(String id, int choice, double rtp) {
            game = index(id);
            this.choice = Math.max(0, Math.min(choices(game) - 1, choice));
            this.rtp = clampReturn(rtp);
        }

        /**
         * Game 7 starts with three stakes, and act refunds one for each PASS.
         */
        public int initialUnits() {
            return game == 7 ? 3 : 1;
        }

        /**
         * In an active Farkle round the value toggles that die in the keep mask. Otherwise it sets
         * the bet choice, which locks while a round is active, except in game 6, where the split
         * is picked after the tiles are dealt. Returns false when nothing changed.
         */
        public boolean select(int value) {
            if (game == 9 && phase == 1) {
                if (value >= 0 && value < dice.length) {
                    mask ^= 1 << value;
                    return true;
                }
                return false;
            }
            if (value < 0 || value >= choices(game) || phase == 1 && game != 6) {
                return false;
            }
            choice = value;
            return true;
        }

        /**
         * Allowed only from phase 0. phase becomes 1 before dealing so that finish, in games that
         * settle at once, can then set it to 2.
         */
        public void start(RandomGenerator random) {
            if (phase != 0) {
                throw new IllegalStateException("Round already started");
            }
            phase = 1;
            switch (game) {
                case 0 -> rollPoint(random);
                case 1 -> {
                    dice = roll(random, 3);
                    boolean win = sicBoWin(choice, dice[0], dice[1], dice[2]);
                    // Pays rtp over the exact chance, so the expected gross equals rtp.
                    finish(win ? rtp / sicBoChance(choice) : 0.0d,
                            win ? "Winning dice!" : "No match.");
                }
                case 2 -> {
                    // Pocket 0..36, stored in dice[0] so that visible() can show it.
                    dice = new int[]{random.nextInt(37)};
                    boolean win = ROULETTE.get(choice).contains(dice[0]);
                    finish(win ? rtp / ROULETTE.get(choice).probability() : 0.0d,
                            "Pocket " + dice[0] + (win ? " — winner!" : " — no match."));
                }
                case 3 -> {
                    // Swept count 40..79, where ten numbers give each remainder 1..4, matching the
                    // 0.25 chance; a win pays rtp × 4. For 45, (45 - 1) % 4 + 1 = 1.
                    dice = new int[]{40 + random.nextInt(40)};
                    int remainder = (dice[0] - 1) % 4 + 1;
                    finish(remainder == choice + 1 ? rtp * 4.0d : 0.0d, "Swept " + dice[0] + ": remainder " + remainder + ".");
                }
                case 4 -> {
                    shuffle(random);
                    cards = draw(2);
                    // The gap is the number of ranks strictly between the two cards: -1 for a
                    // pair, 0 for neighbours, 3 for a 5 and a 9. It is kept in point for act.
                    int gap = Math.abs(rank(cards[0]) - rank(cards[1])) - 1;
                    point = gap;
                    if (gap < 0) {
                        board = draw(1);
                        // A pair draws a third card: a matching rank pays 12 × scale(), anything
                        // else returns the stake.
                        finish(rank(board[0]) == rank(cards[0]) ? 12.0d * scale() : 1.0d,
                                "Pair drawn: " + (rank(board[0]) == rank(cards[0]) ? "triple!" : "push."));
                    } else if (gap == 0) {
                        finish(1.0d, "Consecutive ranks — push.");
                    } else {
                        status = "Draw between, or double.";
                    }
                }
                case 5 -> {
                    shuffle(random);
                    cards = draw(2);
                    dealer = draw(2);
                    board = draw(5);
                    status = "Flop dealt. Call 2× ante or fold.";
                }
                case 6 -> {
                    // Two tiles of each value 0..9; after the shuffle the player and the dealer
                    // take the first eight.
                    int[] tiles = new int[20];
                    for (int index = 0; index < 20; index++) {
                        tiles[index] = index % 10;
                    }
                    CasinoRules.shuffle(tiles, random);
                    cards = Arrays.copyOfRange(tiles, 0, 4);
                    dealer = Arrays.copyOfRange(tiles, 4, 8);
                    status = "Choose two pairs, then set your split.";
                }
                case 7 -> {
                    shuffle(random);
                    cards = draw(3);
                    board = draw(2);
                    // Three units start at risk, and step counts the two stake decisions.
                    stakes = 3;
                    step = 0;
                    status = "First stake: take back or ride.";
                }
                case 8 -> {
                    shuffle(random);
                    cards = draw(3);
                    dealer = draw(3);
                    status = "Play one more ante, or fold.";
                }
                case 9 -> {
                    score = 0;
                    // Opening throw of three dice, which can bust at once.
                    rollCinders(random, 3);
                }
                default -> throw new IllegalStateException();
            }
        }

        /**
         * Returns the extra units an action needs, 0 when free, or -1 when it is not allowed now;
         * act refuses any action whose cost is -1. Farkle PLAY also needs a scoring keep mask.
         */
        public int actionCost(int action) {
            if (phase != 1) {
                return -1;
            }
            return switch (game) {
                case 0 -> action == PLAY ? 0 : -1;
                case 4 -> action == PLAY ? 0 : action == EXTRA ? 1 : -1;
                case 5 -> action == PLAY ? 2 : action == PASS ? 0 : -1;
                case 6 -> action == PLAY ? 0 : -1;
                case 7 -> action == PLAY || action == PASS ? 0 : -1;
                case 8 -> action == PLAY ? 1 : action == PASS ? 0 : -1;
                case 9 -> action == PLAY && keepScore(dice, mask) > 0 ? 0 : -1;
                default -> -1;
            };
        }

        /**
         * Applies one player action and returns how many units to hand back, which is non-zero
         * only when the ride game takes back a stake.
         */
        public int act(int action, RandomGenerator random) {
            if (actionCost(action) < 0) {
                throw new IllegalArgumentException("Invalid game action");
            }
            int refunds = 0;
            switch (game) {
                case 0 -> rollPoint(random);
                case 4 -> {
                    board = draw(1);
                    // Strictly between the two ranks; a rank equal to either card loses.
                    boolean wins = rank(board[0]) > Math.min(rank(cards[0]), rank(cards[1]))
                            && rank(board[0]) < Math.max(rank(cards[0]), rank(cards[1]));
                    int gap = point;
                    // Net odds shrink as the gap widens: gap 1 pays 5, gap 2 pays 4, gap 3 pays 2
                    // and wider gaps pay 1. With gap 2 and EXTRA the gross is 2 × 5 × scale().
                    int net = gap == 1 ? 5 : gap == 2 ? 4 : gap == 3 ? 2 : 1;
                    stakes = action == EXTRA ? 2 : 1;
                    finish(wins ? stakes * (net + 1) * scale() : 0.0d, wins ? "Between the gates!" : "Outside the gates.");
                }
                case 5 -> {
                    if (action == PASS) {
                        finish(0.0d, "Folded — ante lost.");
                        break;
                    }
                    // Ante plus the 2-unit call; each hand is the best five of its two cards plus
                    // the five board cards.
                    stakes = 3;
                    long mine = bestFive(join(cards, board));
                    long theirs = bestFive(join(dealer, board));
                    boolean qualifies = qualifiesHoldem(theirs);
                    double ante = holdemAnte(mine);
                    if (!qualifies) {
                        // Non-qualifying dealer: the ante is paid at its multiplier and returned,
                        // both scaled, and the 2-unit call comes back unscaled.
                        finish((ante + 1.0d) * scale() + 2.0d, "Dealer does not qualify.");
                    } else if (mine > theirs) {
                        // Beating a qualifying dealer adds 4, for the call paid even money plus
                        // its return, all scaled.
                        finish((ante + 1.0d + 4.0d) * scale(), "Your " + handName(mine) + " wins.");
                    } else if (mine == theirs) {
                        finish(3.0d, "Tie — all stakes returned.");
                    } else {
                        finish(0.0d, "Dealer wins with " + handName(theirs) + ".");
                    }
                }
                case 6 -> {
                    int[] mine = tilePair(cards, choice);
                    int[] dealerPair = bestTilePair(dealer);
                    // The lower hands are compared with each other, and so are the higher, since
                    // both pairs come sorted. Ties count for the bank.
                    int hands = (mine[0] > dealerPair[0] ? 1 : 0)
                            + (mine[1] > dealerPair[1] ? 1 : 0);
                    finish(hands == 2 ? 1.95d * scale() : hands == 1 ? 1.0d : 0.0d,
                            hands == 2 ? "Both hands win!" : hands == 1 ? "Split result — push." : "Bank wins ties.");
                }
                case 7 -> {
                    // PASS withdraws one of the three stakes and reports it as a refund; PLAY
                    // leaves it riding.
                    refunds = action == PASS ? 1 : 0;
                    if (refunds > 0) {
                        stakes--;
                    }
                    step++;
                    // After the second decision the three cards and two board cards are scored; at
                    // step 1, visible() reveals one board card.
                    if (step == 2) {
                        long value = bestFive(join(cards, board));
                        int net = rideNet(value);
                        finish(net > 0 ? stakes * (net + 1) * scale() : 0.0d,
                                net > 0 ? handName(value) + " pays." : "No paying hand.");
                    } else {
                        status = "Second stake: take back or ride.";
                    }
                }
                case 8 -> {
                    if (action == PASS) {
                        finish(0.0d, "Folded — ante lost.");
                        break;
                    }
                    // Ante plus the 1-unit play bet.
                    stakes = 2;
                    long mine = threeCard(cards);
                    long theirs = threeCard(dealer);
                    if (!qualifiesThree(dealer)) {
                        // Dealer below queen high: the ante is paid even money, scaled, and the
                        // play bet is returned.
                        finish(2.0d * scale() + 1.0d, "Dealer below queen — ante wins.");
                    } else if (mine > theirs) {
                        finish(4.0d * scale(), "Your " + threeName(mine) + " wins.");
                    } else if (mine == theirs) {
                        finish(2.0d, "Tie — both stakes returned.");
                    } else {
                        finish(0.0d, "Dealer wins with " + threeName(theirs) + ".");
                    }
                }
                case 9 -> {
                    // Banks the kept dice, then rerolls only the rest; when every die was kept,
                    // all three are rolled again.
                    score += keepScore(dice, mask);
                    int kept = Integer.bitCount(mask);
                    int remaining = dice.length - kept;
                    int goal = target(choice);
                    if (score >= goal) {
                        // Reaching the goal pays rtp over the optimal-play chance, so the stated
                        // return assumes optimal keeps.
                        finish(rtp / farkleChance(goal), "Target banked: " + score + " points!");
                    } else {
                        rollCinders(random, remaining == 0 ? 3 : remaining);
                    }
                }
                default -> throw new IllegalStateException();
            }
            return refunds;
        }

        /**
         * Settles an active round with default moves so it cannot stay open. Craps rolls until
         * resolved, games 5 and 8 fold, games 4 and 6 play, the ride game lets every stake ride,
         * and Farkle pays nothing. Does nothing unless phase is 1.
         */
        public void close(RandomGenerator random) {
            if (phase != 1) {
                return;
            }
            switch (game) {
                case 0 -> {
                    while (phase == 1) {
                        rollPoint(random);
                    }
                }
                case 5, 8 -> act(PASS, random);
                case 4, 6 -> act(PLAY, random);
                case 7 -> {
                    while (phase == 1) {
                        act(PLAY, random);
                    }
                }
                case 9 -> finish(0.0d, "Round abandoned.");
                default -> finish(0.0d, "Round closed.");
            }
        }

        /**
         * Values to display, in order: the dice or pocket in dice games, or else the player's
         * cards or tiles first, then board and dealer cards as the round reveals them. Game 5
         * shows only the flop until the end, and game 7 one board card per decision.
         */
        public int[] visible() {
            if (game <= 3 || game == 9) {
                return dice.clone();
            }
            if (game == 4) {
                return join(cards, board);
            }
            if (game == 6) {
                return phase == 2 ? join(cards, dealer) : cards.clone();
            }
            if (game == 5) {
                return phase == 2 ? join(cards, board, dealer) : join(cards, Arrays.copyOf(board, 3));
            }
            if (game == 7) {
                return join(cards, Arrays.copyOf(board, phase == 2 ? 2 : step));
            }
            return phase == 2 ? join(cards, dealer) : cards.clone();
        }

        /**
         * Multiplier for games with fixed payout tables: at rtp 0.90 they pay as written, and at
         * 0.95 every such payout rises by about 5.6%.
         */
        public double scale() {
            return rtp / 0.90d;
        }

        /**
         * Common end of every round: rejects negative, non-finite or above-100,000 payouts, then
         * records gross and message and clears the keep mask.
         */
        private void finish(double value, String message) {
            if (!Double.isFinite(value) || value < 0.0d || value > 100_000.0d) {
                throw new IllegalStateException("Invalid payout");
            }
            gross = value;
            status = message;
            phase = 2;
            mask = 0;
        }

        /**
         * Craps line rolls: point 0 means come-out, where 7 or 11 wins, 2, 3 or 12 loses, and any
         * other total becomes the point. After that the point wins, 7 loses, and other totals roll
         * again. Two dice never total 0, so 0 is free to mark come-out.
         */
        private void rollPoint(RandomGenerator random) {
            dice = roll(random, 2);
            int total = dice[0] + dice[1];
            step++;
            if (point == 0) {
                if (total == 7 || total == 11) {
                    finish(rtp / 0.49292929292929294d, "Come-out " + total + " wins!");
                } else if (total == 2 || total == 3 || total == 12) {
                    finish(0.0d, "Come-out " + total + " loses.");
                } else {
                    point = total;
                    status = "Point " + total + ": roll it before a 7.";
                }
            } else if (total == point) {
                finish(rtp / 0.49292929292929294d, "Point " + point + " made!");
            } else if (total == 7) {
                finish(0.0d, "Seven out.");
            } else {
                status = "Rolled " + total + ". Point stays " + point + ".";
            }
        }

        /**
         * Rolls the given number of dice and busts the round when no keep scores.
         */
        private void rollCinders(RandomGenerator random, int count) {
            dice = roll(random, count);
            mask = 0;
            step++;
            if (legalKeeps(dice).isEmpty()) {
                finish(0.0d, "No scoring dice — bust.");
            } else {
                // A triple of 2, 3, 4 or 6 can score only as a whole, so all three dice are
                // preselected; triples of 1 or 5 are left to the player.
                if (dice.length == 3 && dice[0] == dice[1] && dice[1] == dice[2] && dice[0] != 1 && dice[0] != 5) {
                    mask = 7;
                }
                status = "Keep scoring dice, then roll. Target " + target(choice) + ".";
            }
        }

        /**
         * Builds a fresh ordered 52-card deck, shuffles it with the class-level routine and deals
         * from the top again.
         */
        private void shuffle(RandomGenerator random) {
            deck = new int[52];
            for (int card = 0; card < 52; card++) {
                deck[card] = card;
            }
            CasinoRules.shuffle(deck, random);
            deckAt = 0;
        }

        /**
         * Deals consecutive cards and advances the position, so hands in one round never share a
         * card.
         */
        private int[] draw(int count) {
            int[] result = Arrays.copyOfRange(deck, deckAt, deckAt + count);
            deckAt += count;
            return result;
        }
    }
}
