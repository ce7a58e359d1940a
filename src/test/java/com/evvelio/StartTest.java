/*
 * Starts the shared host and checks that 31 items are registered, that the host printed ready, and
 * that the player holds exactly one handbook.
 */
package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.expansion.Expansion;

import org.junit.jupiter.api.Test;

class StartTest extends HostTest {
    @Test
    void loadsTheGamesAndGivesTheHandbookOnFirstJoin() {
        assertEquals(31, Slots.ITEMS.size());
        assertTrue(printed.stream().anyMatch(l -> l.contains("[host] ready")));
        assertEquals(1, count(player(), Expansion.GUIDE.get()));
    }
}
