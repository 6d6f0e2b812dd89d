/**
 * Shared static state for one shot's scoring: each scorer method resets the shot's flags,
 * then sets them and the current player's score from the table and ShotPlanner.pocketState.
 */
public final class RoundScorer {
    // score base of the current shot
    public static int pocketedCount;
    // ball counts consulted when the groups are assigned
    public static int solidsPocketed;
    public static int stripesPocketed;
    /**
     * Set to -1 at the start of resolveSelection, selectSlot and selectTarget, then to the lowest
     * slot from 1 whose ball is still active or whose pocketState entry is not -1; it stays -1
     * when that scan finds no such slot.
     */
    public static int lowestSlot;
    // index of the cue ball in the ball table
    public static int cueSlot = 0;
    /**
     * Every scorer except checkBoardFull clears it first; updateState also copies a foul into
     * afterFoul so the next shot can see it.
     */
    public static boolean foul;
    /**
     * Set when the shooter does not keep the table, on a foul or on a shot that scores nothing; a
     * few paths clear it again, such as the 16-point cue-ball penalty in applyMove and applyHit.
     */
    public static boolean turnPasses;
    /**
     * Score change worked out for the shot. Most scorers add it to scoreA or scoreB for
     * Controller.currentPlayer; checkBoardFull only loads it with pocketedCount, and collectScores
     * credits the scores directly and stores the shooter's share here.
     */
    public static int short_latch__delta;
    /**
     * Set by the cue-ball branches of the scorers, and in resolveTurn also for a lost cue ball
     * after a recorded first hit, which there is not a foul.
     */
    public static boolean ballInHand;
    /**
     * Slot of the first ball hit, with -1 meaning none. The scorers compare it with lowestSlot,
     * the target slot or the group ranges, and several of them put it back to -1 at their end.
     */
    public static int firstHitSlot;
    /**
     * Only resolveTurnSafe reads it; that method can clear it but never sets it true again, so
     * once cleared it stays cleared.
     */
    public static boolean canContinue = true;
    /**
     * Starts true; tallyRoundGuarded skips its target check while it is set, and tallyRound and
     * tallyRoundCapped clear it at the end of each call.
     */
    public static boolean firstShot = true;

    // ball group of player 0 and of player 1 (0 = balls 1-7, 1 = balls 9-15, -1 = open)
    public static int groupA = -1;
    public static int groupB = -1;
    /**
     * Set by updateState after a foul and cleared by the next scoreless shot, which then does not
     * pass the turn.
     */
    public static boolean afterFoul = false;
    /**
     * Raised by updateState when the relevant player's group has no active ball while slot 8's
     * ball is still active; cleared at the start of every updateState call.
     */
    public static boolean onTheEight = false;

    /**
     * Fifteen or more of slots 1-15 off the table sets mode 1. Otherwise a missing cue ball only
     * raises ballInHand; delta keeps the base score.
     */
    public static void checkBoardFull() {
        ballInHand = false;
        turnPasses = false;
        // The base score is kept in the delta but this method never adds it to scoreA or scoreB.
        short_latch__delta = pocketedCount;
        int tmpTotal = 0;
        // Counts inactive balls in slots 1 to 15 only; the cue slot and any slot from 16 up are
        // not counted.
        for (int idx = 1; idx < 16; idx++) {
            if (!Controller.table.ballEffect[idx].active) tmpTotal++;
        }
        // A count of 15 means every one of those slots is empty; mode 1 is set before
        // checkAnimating runs, so that call sees the new mode.
        if (tmpTotal >= 15) {
            Controller.table.mode = 1;
            Controller.table.checkAnimating();
        } else {
            if (!Controller.table.ballEffect[cueSlot].active) {
                ballInHand = true;
                return;
            }
        }
    }

    public static void collectScores() {
        foul = false;
        turnPasses = false;
        short_latch__delta = 0;
        ballInHand = false;
        // A lost cue ball is a foul with delta -1, but the delta is not added to any score here,
        // and the pocketState entries are left as they are because the method returns before the
        // tally.
        if (!Controller.table.ballEffect[cueSlot].active) {
            short_latch__delta = -1;
            foul = true;
            ballInHand = true;
            turnPasses = true;
            return;
        } else {
            // Prints the base count to standard output; the tally below does not use pocketedCount
            // at all.
            System.out.println(pocketedCount);
            int tmpStack = 0;
            // Entry code 0 credits player 0 and code 3 credits player 1, whoever shot; tmpStack
            // counts only points credited to the shooter. For example, with player 1 shooting,
            // slot 4 at 0 and slot 6 at 3 give scoreA +1, scoreB +1 and tmpStack 1.
            for (int idx = 1; idx <= ShotPlanner.pocketState.length - 1; idx++) {
                if (ShotPlanner.pocketState[idx] == 0) {
                    // The entry is marked -1 as soon as it is counted, so it cannot be counted
                    // again in this pass.
                    ShotPlanner.pocketState[idx] = -1;
                    Controller.scoreA++;
                    if (Controller.currentPlayer == 0)
                        tmpStack++;
                }
                if (ShotPlanner.pocketState[idx] == 3) {
                    Controller.scoreB++;
                    ShotPlanner.pocketState[idx] = -1;
                    if (Controller.currentPlayer == 1)
                        tmpStack++;
                }
            }
            // The respot runs after the tally, while the counted entries are already -1; the loop
            // below then sets every entry from slot 1 to -1, so the next shot starts with no
            // marked entries.
            Controller.instance.respotMarkedBalls();
            for (int idx = 1; idx <= ShotPlanner.pocketState.length - 1; idx++) {
                ShotPlanner.pocketState[idx] = -1;
            }
            // Eight points ends the game for either player; both flags can be set in the same
            // call.
            if (Controller.scoreA >= 8)
                Controller.gameOverA = true;
            if (Controller.scoreB >= 8)
                Controller.gameOverB = true;
            short_latch__delta = tmpStack;
            // The turn passes when the shooter gained nothing, even if the opponent was credited
            // during this shot.
            if (tmpStack == 0) turnPasses = true;
            firstHitSlot = -1;
        }
    }

    public static void scoreAndAdvance() {
        foul = false;
        turnPasses = false;
        ballInHand = false;
        short_latch__delta = 0;
        // Each entry other than -1 is a ball pocketed this shot, and each banked one adds 1 to the
        // delta. Example: slots 3 and 7 marked and both banked give delta 2.
        for (int idx = 1; idx <= ShotPlanner.pocketState.length - 1; idx++) {
            if (ShotPlanner.pocketState[idx] != -1) {
                // Any pocketed ball that is not banked is a foul: the shooter loses 1 point at
                // once and the rest of the tally is skipped, including the end-of-rack check.
                if (!Controller.table.ballEffect[idx].banked) {
                    foul = true;
                    turnPasses = true;
                    if (!Controller.table.ballEffect[cueSlot].active) {
                        ballInHand = true;
                    }
                    short_latch__delta = -1;
                    if (Controller.currentPlayer == 0) {
                        Controller.scoreA += short_latch__delta;
                        return;
                    } else {
                        Controller.scoreB += short_latch__delta;
                        return;
                    }
                } else {
                    short_latch__delta++;
                }
            }
        }
        // pocketedCount is checked apart from the loop: when it is 0 the banked tally is dropped
        // and the turn passes, even if the loop counted balls.
        if (pocketedCount == 0) {
            foul = false;
            turnPasses = true;
            short_latch__delta = 0;
        }
        // Checked after the zero case, so a lost cue ball overrides it with a 1-point penalty and
        // ball in hand.
        if (!Controller.table.ballEffect[cueSlot].active) {
            foul = true;
            short_latch__delta = -1;
            ballInHand = true;
            turnPasses = true;
        }
        if (Controller.currentPlayer == 0) {
            Controller.scoreA += short_latch__delta;
        } else {
            Controller.scoreB += short_latch__delta;
        }
        // Counts active balls from slot 1 to the end of the table; with none left the game ends,
        // and a tie goes to player 0 because the test is >=, so 5 to 5 sets gameOverA.
        int tmpCount = 0;
        for (int idx = 1; idx <= Controller.table.ballEffect.length - 1; idx++) {
            if (Controller.table.ballEffect[idx].active) tmpCount++;
        }
        if (tmpCount == 0) {
            if (Controller.scoreA >= Controller.scoreB) {
                Controller.gameOverA = true;
            } else {
                Controller.gameOverB = true;
            }
        }
        // Reached only when no foul returned early, so a foul by an unbanked ball leaves
        // firstHitSlot as it was.
        firstHitSlot = -1;
    }

    public static void applyResult() {
        foul = false;
        turnPasses = false;
        short_latch__delta = 0;
        ballInHand = false;
        // The lost cue ball is checked first and costs 1 point, whatever happened to the target.
        if (!Controller.table.ballEffect[cueSlot].active) {
            foul = true;
            turnPasses = true;
            ballInHand = true;
            short_latch__delta = -1;
        } else if (Controller.table.ballEffect[Controller.targetSlot].syncId == Controller.targetMarker
                && (Controller.table.ballEffect[Controller.targetSlot].banked || Controller.table.ballEffect[Controller.targetSlot].lastContact != cueSlot || firstHitSlot != Controller.targetSlot)) {
            // The target scores 1 when its syncId equals Controller.targetMarker and it was
            // banked, or its last contact was not the cue ball, or the first hit was not the
            // target slot. The loop clears only the target's own pocketState entry and leaves the
            // others.
            short_latch__delta = 1;
            for (int idx = 1; idx <= ShotPlanner.pocketState.length - 1; idx++) {
                if (idx == Controller.targetSlot) {
                    ShotPlanner.pocketState[idx] = -1;
                }
            }
        } else {
            // Any other outcome scores nothing and passes the turn.
            turnPasses = true;
            short_latch__delta = 0;
        }
        if (Controller.currentPlayer == 0) {
            // Only when the delta moves the score toward zero does the lowest inactive slot, from
            // 0 up, get pocketState 0 for the respot. Because slot 0 is included, a lost cue
            // ball picks the cue slot first.
            if ((Controller.scoreA < 0 && short_latch__delta > 0) || (Controller.scoreA > 0 && short_latch__delta < 0)) {
                boolean tmpFound = false;
                // tmpFound lets only the first inactive slot be marked and respotted; later slots
                // are skipped. Example: scoreA -2 with delta +1 respots that slot and leaves
                // scoreA at -1, while scoreA 0 with delta +1 skips the respot.
                for (int idx = 0; idx <= Controller.table.ballEffect.length - 1; idx++) {
                    if (!tmpFound)
                        if (!Controller.table.ballEffect[idx].active) {
                            tmpFound = true;
                            ShotPlanner.pocketState[idx] = 0;
                            Controller.instance.respotMarkedBalls();
                        }
                }
                Controller.scoreA += short_latch__delta;
            } else {
                Controller.scoreA += short_latch__delta;
            }
        } else {
            if ((Controller.scoreB < 0 && short_latch__delta > 0) || (Controller.scoreB > 0 && short_latch__delta < 0)) {
                boolean tmpFound = false;
                for (int idx = 0; idx <= Controller.table.ballEffect.length - 1; idx++) {
                    if (!tmpFound)
                        if (!Controller.table.ballEffect[idx].active) {
                            tmpFound = true;
                            ShotPlanner.pocketState[idx] = 0;
                            Controller.instance.respotMarkedBalls();
                        }
                }
                Controller.scoreB += short_latch__delta;
            } else {
                Controller.scoreB += short_latch__delta;
            }
        }
        // Player 0 is checked first, so if both reach 8 only gameOverA is set; firstHitSlot is
        // reset only when neither has reached 8.
        if (Controller.scoreA >= 8) {
            Controller.gameOverA = true;
            return;
        } else if (Controller.scoreB >= 8) {
            Controller.gameOverB = true;
            return;
        } else {
            firstHitSlot = -1;
            return;
        }
    }

    public static void applyMove() {
        foul = false;
        turnPasses = false;
        // The base score is pocketedCount; the branches below replace it with a penalty or with 0.
        short_latch__delta = pocketedCount;
        ballInHand = false;
        if (!Controller.table.ballEffect[cueSlot].active) {
            if (Controller.currentPlayer == 0) {
                // With two or more fouls in a row by the shooter, a lost cue ball costs 16
                // points and all fifteen are racked, and neither foul nor turnPasses is left set.
                if (Controller.foulsA >= 2) {
                    short_latch__delta = -16;
                    Controller.scoreA += short_latch__delta;
                    foul = false;
                    turnPasses = false;
                    Controller.instance.rack(15);
                    return;
                } else {
                    // With fewer than two fouls in a row, the lost cue ball costs 1 point and sets
                    // the usual foul flags below.
                    short_latch__delta = -1;
                    foul = true;
                }
            } else {
                if (Controller.foulsB >= 2) {
                    short_latch__delta = -16;
                    Controller.scoreB += short_latch__delta;
                    foul = false;
                    turnPasses = false;
                    Controller.instance.rack(15);
                    return;
                } else {
                    short_latch__delta = -1;
                    foul = true;
                }
            }
            // The 1-point penalty applies its delta and returns before the 30-point check, the
            // re-rack logic and the firstHitSlot reset.
            ballInHand = true;
            turnPasses = true;
            if (Controller.currentPlayer == 0) {
                Controller.scoreA += short_latch__delta;
            } else {
                Controller.scoreB += short_latch__delta;
            }
            return;
        }
        System.out.println(pocketedCount);
        if (Controller.table.ballEffect[cueSlot].active) {
            // With the cue ball on the table, the shot scores nothing and the turn passes when
            // nothing was pocketed or the target ball's syncId does not equal
            // Controller.targetMarker.
            if (pocketedCount == 0 || Controller.table.ballEffect[Controller.targetSlot].syncId != Controller.targetMarker) {
                foul = false;
                turnPasses = true;
                short_latch__delta = 0;
            }
        }
        if (Controller.currentPlayer == 0) {
            Controller.scoreA += short_latch__delta;
        } else {
            Controller.scoreB += short_latch__delta;
        }
        // Thirty points ends the game; both players are checked, so both flags can be set.
        if (Controller.scoreA >= 30)
            Controller.gameOverA = true;
        if (Controller.scoreB >= 30)
            Controller.gameOverB = true;
        int tmpCount = 0;
        for (int idx = 1; idx <= Controller.table.ballEffect.length - 1; idx++) {
            if (Controller.table.ballEffect[idx].active) tmpCount++;
        }
        // tmpStack carries the number the found slot gets after the rack; it starts at 1.
        int tmpStack = 1;
        // A re-rack happens only when at most one object ball is active and the shooter keeps the
        // table after a scoring shot.
        if (tmpCount <= 1 && !foul && !turnPasses) {
            int tmpFound = 0;
            // The loop stops at the ball left, or one past the last slot when none is left.
            for (tmpFound = 1; tmpFound <= Controller.table.ballEffect.length - 1; tmpFound++) {
                if (Controller.table.ballEffect[tmpFound].active) {
                    // The ball left keeps the old number of slot 1 in tmpStack and copies its
                    // own entry reference into slot 1; the rack below gives the found slot a
                    // fresh ball.
                    tmpStack = Controller.table.ballEffect[1].number;
                    Controller.table.ballEffect[1] = Controller.table.ballEffect[tmpFound];
                    break;
                }
            }
            // Only that single ball is moved, and only when its posY is up to 6784; rack(14) runs
            // after both this move and the cue ball move.
            if (Controller.table.ballEffect[1].posY <= 6784) {
                Controller.table.ballEffect[1].posX = 6016;
                Controller.table.ballEffect[1].posY = 11008;
            }
            // Cue ball resting with posY up to 6784, or from 9728 to 12288, is moved to 6016,
            // 16512 before the rack.
            if (Controller.table.ballEffect[0].posY <= 6784 || (Controller.table.ballEffect[0].posY <= 12288 && Controller.table.ballEffect[0].posY >= 9728)) {
                Controller.table.ballEffect[0].posX = 6016;
                Controller.table.ballEffect[0].posY = 16512;
            }
            Controller.instance.rack(14);
            // When no ball was left, tmpFound equals the table length and the renumbering is
            // skipped. Otherwise the found slot gets the old number of slot 1 and is striped only
            // for slot 9 or higher; a ball left in slot 5 with slot 1 numbered 1 leaves slot 5
            // numbered 1 and unstriped.
            if (tmpFound < Controller.table.ballEffect.length) {
                Controller.table.ballEffect[tmpFound].number = tmpStack;
                if (tmpFound >= 9)
                    Controller.table.ballEffect[tmpFound].striped = true;
            }
        }
        firstHitSlot = -1;
    }

    public static void resolveSelection() {
        short_latch__delta = 0;
        foul = false;
        turnPasses = false;
        ballInHand = false;
        lowestSlot = -1;
        // The delta is the sum of the slot indices of every entry other than -1, so slots 2 and 5
        // give 7.
        for (int idx = 1; idx <= ShotPlanner.pocketState.length - 1; idx++) {
            if (ShotPlanner.pocketState[idx] != -1) {
                short_latch__delta += idx;
            }
        }
        // Nothing pocketed passes the turn without a foul; the cue check below can still make it
        // one.
        if (short_latch__delta == 0) {
            turnPasses = true;
            foul = false;
        }
        // With the cue ball lost, a shooter whose foul count is exactly 2 loses at once, with
        // ballInHand left false; otherwise the shot scores 0 and passes with ball in hand.
        if (!Controller.table.ballEffect[cueSlot].active) {
            foul = true;
            if (Controller.currentPlayer == 0) {
                if (Controller.foulsA == 2) {
                    Controller.gameOverB = true;
                    return;
                }
            } else {
                if (Controller.foulsB == 2) {
                    Controller.gameOverA = true;
                    return;
                }
            }
            ballInHand = true;
            turnPasses = true;
            short_latch__delta = 0;
            return;
        } else {
            // Finds the lowest slot from 1 whose ball is active or was pocketed this shot. Every
            // branch after a match returns, so the loop only advances past slots that do not
            // match; if none match, lowestSlot stays -1 and nothing is scored.
            int idx = 1;
            while (idx <= Controller.table.ballEffect.length - 1) {
                if (Controller.table.ballEffect[idx].active || ShotPlanner.pocketState[idx] != -1) {
                    lowestSlot = idx;
                    // A first hit on any other slot is a foul that scores 0, with the same
                    // exactly-2 loss rule as the cue ball case.
                    if (firstHitSlot != lowestSlot) {
                        foul = true;
                        if (Controller.currentPlayer == 0) {
                            if (Controller.foulsA == 2) {
                                Controller.gameOverB = true;
                                return;
                            }
                        } else {
                            if (Controller.foulsB == 2) {
                                Controller.gameOverA = true;
                                return;
                            }
                        }
                        turnPasses = true;
                        short_latch__delta = 0;
                        return;
                    } else {
                        // A legal first hit adds the index sum, which is 0 when nothing was
                        // pocketed, so the score stands while the turn still passes.
                        if (Controller.currentPlayer == 0) {
                            Controller.scoreA += short_latch__delta;
                        } else {
                            Controller.scoreB += short_latch__delta;
                        }
                        // Reaching 61 points ends the game for the shooter and sets resultCode 8.
                        if (Controller.currentPlayer == 0) {
                            if (Controller.scoreA >= 61) {
                                Controller.gameOverA = true;
                                Controller.table.resultCode = 8;
                                return;
                            }
                        } else {
                            if (Controller.scoreB >= 61) {
                                Controller.gameOverB = true;
                                Controller.table.resultCode = 8;
                            }
                        }
                        return;
                    }
                } else {
                    idx++;
                }
            }
        }
    }

    public static void scoreFinalRound() {
            // Prints a fixed marker line to standard output on every call.
            System.out.println("123 = 123");
            foul = false;
            turnPasses = false;
            ballInHand = false;
            short_latch__delta = 0;
            // Active balls from slot 1 are counted before scoring; the count decides the end of
            // the game below.
            int tmpCount = 0;
            for (int idx = 1; idx <= Controller.table.ballEffect.length - 1; idx++) {
                if (Controller.table.ballEffect[idx].active) tmpCount++;
            }
            // Same slot index sum as resolveSelection, with 0 meaning nothing was pocketed.
            for (int idx = 1; idx <= ShotPlanner.pocketState.length - 1; idx++) {
                if (ShotPlanner.pocketState[idx] != -1) {
                    short_latch__delta += idx;
                }
            }
            if (short_latch__delta == 0) {
                turnPasses = true;
                foul = false;
            }
            // A lost cue ball replaces the sum with a 3-point penalty for either player.
            if (!Controller.table.ballEffect[cueSlot].active) {
                foul = true;
                ballInHand = true;
                turnPasses = true;
                if (Controller.currentPlayer == 0) {
                    short_latch__delta = -3;
                } else {
                    short_latch__delta = -3;
                }
            }

            if (Controller.currentPlayer == 0) {
                Controller.scoreA += short_latch__delta;
            } else {
                Controller.scoreB += short_latch__delta;
            }
            if (Controller.currentPlayer == 0) {
                if (Controller.scoreA >= 61) {
                    Controller.gameOverA = true;
                    Controller.table.resultCode = 8;
                }
            } else {
                if (Controller.scoreB >= 61) {
                    Controller.gameOverB = true;
                    Controller.table.resultCode = 8;
                }
            }

            // With the table empty, equal scores after a shot that neither fouled nor passed give
            // a draw. Otherwise player 0 wins only with the higher score, so a tie after a foul or
            // a scoreless shot goes to player 1: 40 to 40 with turnPasses set sets gameOverB.
            if (tmpCount == 0) {
                if (Controller.scoreA == Controller.scoreB && !foul && !turnPasses) {
                    Controller.drawn = true;
                    return;
                }
                if (Controller.scoreA > Controller.scoreB) {
                    Controller.gameOverA = true;
                    Controller.table.resultCode = 8;
                    return;
                }
                Controller.gameOverB = true;
                Controller.table.resultCode = 8;
            }
    }

    public static void selectSlot() {
        // This scorer never sets the delta, so it keeps whatever value the previous scorer left.
        foul = false;
        turnPasses = false;
        ballInHand = false;
        lowestSlot = -1;
        // A lost cue ball is a foul with ball in hand; a shooter whose foul count is exactly 2
        // loses, and otherwise the turn passes.
        if (!Controller.table.ballEffect[cueSlot].active) {
            foul = true;
            ballInHand = true;
            if (Controller.currentPlayer == 0) {
                if (Controller.foulsA == 2) {
                    Controller.gameOverB = true;
                    return;
                }
            } else {
                if (Controller.foulsB == 2) {
                    Controller.gameOverA = true;
                    return;
                }
            }
            turnPasses = true;
            return;
        } else {
            // Same lowest-slot scan as resolveSelection; every branch after a match returns.
            int idx = 1;
            while (idx <= Controller.table.ballEffect.length - 1) {
                if (Controller.table.ballEffect[idx].active || ShotPlanner.pocketState[idx] != -1) {
                    lowestSlot = idx;
                    if (firstHitSlot != lowestSlot) {
                        foul = true;
                        if (Controller.currentPlayer == 0) {
                            if (Controller.foulsA == 2) {
                                Controller.gameOverB = true;
                                return;
                            }
                        } else {
                            if (Controller.foulsB == 2) {
                                Controller.gameOverA = true;
                                return;
                            }
                        }
                        turnPasses = true;
                        return;
                    } else {
                        // A legal first hit wins the game for the shooter once slot 6's ball is no
                        // longer active; otherwise the turn passes only when nothing was pocketed.
                        if (!Controller.table.ballEffect[6].active) {
                            if (Controller.currentPlayer == 0) {
                                Controller.gameOverA = true;
                                return;
                            } else {
                                Controller.gameOverB = true;
                                return;
                            }
                        } else if (pocketedCount == 0) {
                            turnPasses = true;
                            return;
                        } else {
                            return;
                        }
                    }
                }
            // The increment sits outside the match test but is reached only for slots that do not
            // match, since a match always returns.
            idx++;
            }
        }
    }

    public static void applyHit() {
        foul = false;
        turnPasses = false;
        short_latch__delta = pocketedCount;
        ballInHand = false;
        // Same cue-ball penalties as applyMove, but the 1-point case does not return: it falls
        // through and is added to the score below.
        if (!Controller.table.ballEffect[cueSlot].active) {
            if (Controller.currentPlayer == 0) {
                if (Controller.foulsA >= 2) {
                    short_latch__delta = -16;
                    Controller.scoreA += short_latch__delta;
                    foul = false;
                    turnPasses = false;
                    Controller.instance.rack(15);
                    return;
                } else {
                    short_latch__delta = -1;
                    foul = true;
                }
            } else {
                if (Controller.foulsB >= 2) {
                    short_latch__delta = -16;
                    Controller.scoreB += short_latch__delta;
                    foul = false;
                    turnPasses = false;
                    Controller.instance.rack(15);
                    return;
                } else {
                    short_latch__delta = -1;
                    foul = true;
                }
            }
            ballInHand = true;
            turnPasses = true;
        }
        System.out.println(pocketedCount);
        // This zeroing is skipped when the cue ball is gone, so the -1 penalty set above survives
        // to be added.
        if (Controller.table.ballEffect[cueSlot].active) {
            if (pocketedCount == 0 || Controller.table.ballEffect[Controller.targetSlot].syncId != Controller.targetMarker) {
                foul = false;
                turnPasses = true;
                short_latch__delta = 0;
            }
        }
        if (Controller.currentPlayer == 0) {
            Controller.scoreA += short_latch__delta;
        } else {
            Controller.scoreB += short_latch__delta;
        }
        if (Controller.scoreA >= 30)
            Controller.gameOverA = true;
        if (Controller.scoreB >= 30)
            Controller.gameOverB = true;
        int tmpCount = 0;
        for (int idx = 1; idx <= Controller.table.ballEffect.length - 1; idx++) {
            if (Controller.table.ballEffect[idx].active) tmpCount++;
        }
        // With every object ball gone after a shot that kept the table, the cue ball is moved out
        // of the same posY bands as in applyMove and all 15 balls are racked, with no ball kept
        // back.
        if (tmpCount == 0 && !foul && !turnPasses) {
            if (Controller.table.ballEffect[0].posY <= 6784 || (Controller.table.ballEffect[0].posY <= 12288 && Controller.table.ballEffect[0].posY >= 9728)) {
                Controller.table.ballEffect[0].posX = 6016;
                Controller.table.ballEffect[0].posY = 16512;
            }
            Controller.instance.rack(15);
        }
        firstHitSlot = -1;
    }

    public static void selectTarget() {
        foul = false;
        turnPasses = false;
        ballInHand = false;
        lowestSlot = -1;
        // After the exactly-2 loss check, slot 9's ball is put back if it is gone: it is made
        // active with syncId -1, every pocketState entry from slot 0 is set to -1, slot 9 alone is
        // marked 0, and the respot runs. This block does not return, so the first-hit scan still
        // runs.
        if (!Controller.table.ballEffect[cueSlot].active) {
            foul = true;
            if (Controller.currentPlayer == 0) {
                if (Controller.foulsA == 2) {
                    Controller.gameOverB = true;
                    return;
                }
            } else {
                if (Controller.foulsB == 2) {
                    Controller.gameOverA = true;
                    return;
                }
            }
            ballInHand = true;
            turnPasses = true;
            if (!Controller.table.ballEffect[9].active) {
                Controller.table.ballEffect[9].active = true;
                Controller.table.ballEffect[9].syncId = -1;
                for (int idx = 0; idx <= ShotPlanner.pocketState.length - 1; idx++) {
                    ShotPlanner.pocketState[idx] = -1;
                }
                ShotPlanner.pocketState[9] = 0;
                Controller.instance.respotMarkedBalls();
            }
        }
        // Same lowest-slot scan as resolveSelection; flags set above are not cleared, so after a
        // lost cue ball turnPasses and ballInHand stay true here.
        int idx = 1;
        while (idx <= Controller.table.ballEffect.length - 1) {
            if (Controller.table.ballEffect[idx].active || ShotPlanner.pocketState[idx] != -1) {
                lowestSlot = idx;
                // A wrong first hit repeats the slot 9 restore used for the lost cue ball.
                if (firstHitSlot != lowestSlot) {
                    foul = true;
                    if (Controller.currentPlayer == 0) {
                        if (Controller.foulsA == 2) {
                            Controller.gameOverB = true;
                            return;
                        }
                    } else {
                        if (Controller.foulsB == 2) {
                            Controller.gameOverA = true;
                            return;
                        }
                    }
                    turnPasses = true;
                    if (!Controller.table.ballEffect[9].active) {
                        Controller.table.ballEffect[9].active = true;
                        Controller.table.ballEffect[9].syncId = -1;
                        for (int tmpFound = 0; tmpFound <= ShotPlanner.pocketState.length - 1; tmpFound++) {
                            ShotPlanner.pocketState[tmpFound] = -1;
                        }
                        ShotPlanner.pocketState[9] = 0;
                        Controller.instance.respotMarkedBalls();
                    }
                    return;
                } else {
                    // After a legal first hit, the shooter wins when slot 9's ball is gone; while
                    // it is active the turn passes only when nothing was pocketed.
                    if (Controller.table.ballEffect[9].active) {
                        if (pocketedCount == 0)
                            turnPasses = true;
                        return;
                    } else {
                        if (Controller.currentPlayer == 0) {
                            Controller.gameOverA = true;
                            return;
                        } else {
                            Controller.gameOverB = true;
                            return;
                        }
                    }
                }
            } else {
                idx++;
            }
        }
    }

    public static void resolveTurnSafe() {
        // Any exception is printed and swallowed, leaving whatever flags and scores were already
        // written.
        try {
            foul = false;
            turnPasses = false;
            short_latch__delta = pocketedCount;
            ballInHand = false;
            // Nothing pocketed with the cue ball on the table scores 0 and passes the turn.
            if (pocketedCount == 0) {
                if (Controller.table.ballEffect[cueSlot].active) {
                    foul = false;
                    turnPasses = true;
                    short_latch__delta = 0;
                }
            }
            // With the cue ball gone, a recorded first hit raises the delta by 1 instead of a
            // foul; only with no first hit is it the 1-point foul.
            if (!Controller.table.ballEffect[cueSlot].active) {
                if (firstHitSlot != -1) {
                    short_latch__delta++;
                } else {
                    if (!Controller.table.ballEffect[cueSlot].active) {
                        if (firstHitSlot == -1) {
                            short_latch__delta = -1;
                            foul = true;
                            turnPasses = true;
                            ballInHand = true;
                        }
                    }
                }
            }
            // ballInHand is already true on the foul path; the else clears canContinue whenever
            // the cue ball is on the table, the shot is not a foul, or canContinue was already
            // false.
            if (!Controller.table.ballEffect[cueSlot].active && canContinue && foul)
                ballInHand = true;
            else
                canContinue = false;
            System.out.println(pocketedCount);
            if (!Controller.table.ballEffect[cueSlot].active && !foul) {
                int tmpFound = 0;
                // Scans from slot 0 and stops at the first slot with pocketState -1 whose ball is
                // active; with no such slot the cue ball stays off the table.
                while (tmpFound < Controller.table.ballEffect.length && (ShotPlanner.pocketState[tmpFound] != -1 || !Controller.table.ballEffect[tmpFound].active)) {
                    tmpFound++;
                }

                // The found slot's position and number move to the cue slot, which becomes active
                // with syncId -1, while the found slot becomes inactive with syncId 0.
                if (tmpFound < Controller.table.ballEffect.length) {
                    Controller.table.ballEffect[cueSlot].active = true;
                    Controller.table.ballEffect[cueSlot].syncId = -1;
                    Controller.table.ballEffect[cueSlot].posX = Controller.table.ballEffect[tmpFound].posX;
                    Controller.table.ballEffect[cueSlot].posY = Controller.table.ballEffect[tmpFound].posY;
                    Controller.table.ballEffect[cueSlot].number = Controller.table.ballEffect[tmpFound].number;
                    Controller.table.ballEffect[tmpFound].active = false;
                    Controller.table.ballEffect[tmpFound].syncId = 0;
                }
            }
            if (Controller.currentPlayer == 0) {
                // A positive score taking a penalty also puts the first pocketed ball, from slot 1
                // up, back as pocketState 0 for the respot to use.
                if (Controller.scoreA > 0 && short_latch__delta < 0) {
                    Controller.scoreA += short_latch__delta;
                    boolean tmpFound = false;
                    for (int idx = 1; idx <= Controller.table.ballEffect.length - 1; idx++) {
                        if (!tmpFound) {
                            if (!Controller.table.ballEffect[idx].active) {
                                tmpFound = true;
                                ShotPlanner.pocketState[idx] = 0;
                            }
                        }
                    }
                    Controller.instance.respotMarkedBalls();
                } else if (Controller.scoreA < 0 && short_latch__delta > 0) {
                    // If the gain does not lift a negative score above 0, the respot runs and the
                    // whole delta is added, so -3 with +2 gives -1.
                    if (-Controller.scoreA >= short_latch__delta) {
                        Controller.instance.respotMarkedBalls();
                        Controller.scoreA += short_latch__delta;
                    } else {
                        // Otherwise each entry other than -1, from slot 0, adds 1 point in place
                        // of the delta; entries counted while the score is below 0 are kept, and
                        // those counted once it reaches 0 are cleared before the respot. Example:
                        // scoreA -1 with three marked entries goes to 0, 1, 2, clearing the last
                        // two.
                        for (int idx = 0; idx <= ShotPlanner.pocketState.length - 1; idx++) {
                            if (ShotPlanner.pocketState[idx] != -1) {
                                if (Controller.scoreA < 0) {
                                    Controller.scoreA++;
                                } else {
                                    Controller.scoreA++;
                                    ShotPlanner.pocketState[idx] = -1;
                                }
                            }
                        }
                        Controller.instance.respotMarkedBalls();
                    }
                } else {
                    Controller.scoreA += short_latch__delta;
                }
            } else if (Controller.scoreB > 0 && short_latch__delta < 0) {
                Controller.scoreB += short_latch__delta;
                boolean tmpFound = false;
                for (int idx = 1; idx <= Controller.table.ballEffect.length - 1; idx++) {
                    if (!tmpFound) {
                        if (!Controller.table.ballEffect[idx].active) {
                            tmpFound = true;
                            ShotPlanner.pocketState[idx] = 0;
                        }
                    }
                }
                Controller.instance.respotMarkedBalls();
            } else if (Controller.scoreB < 0 && short_latch__delta > 0) {
                if (-Controller.scoreB >= short_latch__delta) {
                    Controller.instance.respotMarkedBalls();
                    Controller.scoreB += short_latch__delta;
                } else {
                    for (int idx = 0; idx <= ShotPlanner.pocketState.length - 1; idx++) {
                        if (ShotPlanner.pocketState[idx] != -1) {
                            if (Controller.scoreB < 0) {
                                Controller.scoreB++;
                            } else {
                                Controller.scoreB++;
                                ShotPlanner.pocketState[idx] = -1;
                            }
                        }
                    }
                    Controller.instance.respotMarkedBalls();
                }
            } else {
                Controller.scoreB += short_latch__delta;
            }
            // Eight points ends the game; both players are checked, so both flags can be set.
            if (Controller.scoreA >= 8) {
                Controller.gameOverA = true;
            }
            if (Controller.scoreB >= 8) {
                Controller.gameOverB = true;
            }
            firstHitSlot = -1;
        } catch (Exception tmpError) {
            tmpError.printStackTrace();
        }
    }

    public static void resolveTurn() {
        foul = false;
        turnPasses = false;
        short_latch__delta = pocketedCount;
        ballInHand = false;
        // With the cue ball gone and a first hit recorded, the shot is worth one more point than
        // the base, and a ball is removed from the table; with no first hit it is a 1-point foul.
        if (Controller.table.ballEffect[cueSlot].active) {
        } else if (firstHitSlot != -1) {
            short_latch__delta++;
            ballInHand = true;
        } else if (!Controller.table.ballEffect[cueSlot].active && firstHitSlot == -1) {
            short_latch__delta = -1;
            foul = true;
            ballInHand = true;
            turnPasses = true;
        }
        // Only the first-hit branch leaves ballInHand true without a foul, so the removal runs
        // just for that case.
        if (ballInHand && !foul) {
            // take the first ball still on the table off it
            int tmpFound = 0;
            int idx = 0;
            // Only runs when the cue ball is gone, so the scan starts at idx 1; it ends at slot 15
            // when no ball is left.
            while (tmpFound == 0 && idx < 15) {
                idx++;
                if (Controller.table.ballEffect[idx].active) {
                    tmpFound = 1;
                    Controller.table.ballEffect[idx].syncId = 0;
                    Controller.table.ballEffect[idx].active = false;
                }
            }
        }
        System.out.println(pocketedCount);
        // This zeroing needs the cue ball on the table, so a lost cue ball with a first hit still
        // scores 1 even when nothing was pocketed.
        if (pocketedCount == 0) {
            if (Controller.table.ballEffect[cueSlot].active) {
                foul = false;
                turnPasses = true;
                short_latch__delta = 0;
            }
        }
        if (Controller.currentPlayer == 0) {
            Controller.scoreA += short_latch__delta;
        } else {
            Controller.scoreB += short_latch__delta;
        }
        // Player 0 is checked first; reaching 8 returns before the draw check and the firstHitSlot
        // reset.
        if (Controller.scoreA >= 8) {
            Controller.gameOverA = true;
            return;
        } else if (Controller.scoreB >= 8) {
            Controller.gameOverB = true;
            return;
        } else {
            // With nobody at 8, all of slots 1 to 15 being inactive marks the game drawn; a ball
            // taken off above counts toward this.
            int tmpCount = 0;
            for (int idx = 1; idx <= 15; idx++) {
                if (!Controller.table.ballEffect[idx].active) {
                    tmpCount++;
                }
            }
            if (tmpCount == 15) {
                Controller.drawn = true;
            }
        }
        firstHitSlot = -1;
    }

    public static void tallyRoundCapped() {
        foul = false;
        turnPasses = false;
        ballInHand = false;
        short_latch__delta = 0;
        // Sums the slot indices of entries other than -1, with slot 1 worth 11 instead of 1, so
        // slots 1 and 4 give 15.
        for (int idx = 1; idx <= ShotPlanner.pocketState.length - 1; idx++) {
            if (ShotPlanner.pocketState[idx] != -1) {
                if (idx == 1) {
                    short_latch__delta += idx + 10;
                } else {
                    short_latch__delta += idx;
                }
            }
        }
        // bonus when no ball is left on the table
        int tmpStack = 1;
        for (int idx = 1; idx <= Controller.table.ballEffect.length - 1; idx++) {
            if (Controller.table.ballEffect[idx].active) {
                tmpStack = 0;
            }
        }

        if (tmpStack != 0)
            short_latch__delta += 10;
        // When the target ball is still active or its syncId differs from Controller.targetMarker,
        // the turn passes and the delta drops to 0, table-clear bonus included.
        if (Controller.table.ballEffect[Controller.targetSlot].active || Controller.table.ballEffect[Controller.targetSlot].syncId != Controller.targetMarker) {
            turnPasses = true;
            short_latch__delta = 0;
        }
        if (!Controller.table.ballEffect[cueSlot].active) {
            foul = true;
            ballInHand = true;
            turnPasses = true;
            // A lost cue ball costs the shooter 5 points, or 25 when their foul count is 2, and
            // gives the opponent 5.
            if (Controller.currentPlayer == 0) {
                if (Controller.foulsA == 2) {
                    short_latch__delta = -25;
                } else {
                    short_latch__delta = -5;
                }
                // The opponent's 5 points go straight to their score, outside the delta.
                Controller.scoreB += 5;
            } else {
                if (Controller.foulsB == 2) {
                    short_latch__delta = -25;
                } else {
                    short_latch__delta = -5;
                }
                Controller.scoreA += 5;
            }
        }
        if (Controller.currentPlayer == 0) {
            Controller.scoreA += short_latch__delta;
        } else {
            Controller.scoreB += short_latch__delta;
        }
        // Only the shooter's score is compared with 71 here.
        if (Controller.currentPlayer == 0) {
            if (Controller.scoreA >= 71) {
                Controller.gameOverA = true;
                Controller.table.resultCode = 8;
            }
        } else {
            if (Controller.scoreB >= 71) {
                Controller.gameOverB = true;
                Controller.table.resultCode = 8;
            }
        }
        // The draw needs no foul, no passed turn, both scores under 71, and no active ball in
        // slots 1 to 15.
        int tmpFound = 0;
        for (int idx = 1; idx < 16; idx++) {
            if (Controller.table.ballEffect[idx].active)
                tmpFound++;
        }
        if (Controller.scoreA < 71 && Controller.scoreB < 71 && !foul && !turnPasses && tmpFound == 0) {
            Controller.drawn = true;
        }
        // Clearing firstShot here makes the next tallyRoundGuarded call run its target check.
        if (firstShot) {
            firstShot = false;
        }
    }

    public static void tallyRound() {
        foul = false;
        turnPasses = false;
        ballInHand = false;
        short_latch__delta = 0;
        // Same scoring as tallyRoundCapped: index sum with slot 1 worth 11, 10 more for an empty
        // table, zero when the target check fails, and 5 or 25 off for a lost cue ball with 5 to
        // the opponent.
        for (int i = 1; i <= ShotPlanner.pocketState.length - 1; i++) {
            if (ShotPlanner.pocketState[i] != -1) {
                if (i == 1) {
                    short_latch__delta += i + 10;
                } else {
                    short_latch__delta += i;
                }
            }
        }
        // bonus when no ball is left on the table
        boolean tmpStack = true;
        for (int i = 1; i <= Controller.table.ballEffect.length - 1; i++) {
            if (Controller.table.ballEffect[i].active)
                tmpStack  = false;
        }
        if (tmpStack)
            short_latch__delta += 10;
        if (Controller.table.ballEffect[Controller.targetSlot].active || Controller.table.ballEffect[Controller.targetSlot].syncId != Controller.targetMarker) {
            turnPasses = true;
            short_latch__delta = 0;
        }
        if (!Controller.table.ballEffect[cueSlot].active) {
            foul = true;
            ballInHand = true;
            turnPasses = true;
            if (Controller.currentPlayer == 0) {
                if (Controller.foulsA == 2) {
                    short_latch__delta = -25;
                } else {
                    short_latch__delta = -5;
                }
                Controller.scoreB += 5;
            } else {
                if (Controller.foulsB == 2) {
                    short_latch__delta = -25;
                } else {
                    short_latch__delta = -5;
                }
                Controller.scoreA += 5;
            }
        }
        if (Controller.currentPlayer == 0) {
            Controller.scoreA += short_latch__delta;
        } else {
            Controller.scoreB += short_latch__delta;
        }
        // a negative opponent score lowers the winning threshold
        if (Controller.currentPlayer == 0) {
            // Example: with scoreB at -10, player 0 wins at 61 points instead of 71; an opponent
            // score of 0 or more leaves the threshold at 71.
            if (Controller.scoreA >= 71 + ((Controller.scoreB < 0) ? Controller.scoreB : 0)) {
                 Controller.gameOverA = true;
                 Controller.table.resultCode = 8;
            }
        } else {
            if (Controller.scoreB >= 71 + ((Controller.scoreA < 0) ? Controller.scoreA : 0)) {
                Controller.gameOverB = true;
                Controller.table.resultCode = 8;
            }
        }
        int tmpFound =  0;
        for (int idx = 1; idx < 16; idx++) {
            if (Controller.table.ballEffect[idx].active)
                tmpFound++;
        }
        // The draw test keeps the fixed 71 for both players.
        if (Controller.scoreA < 71 && Controller.scoreB < 71 && !foul && !turnPasses && tmpFound == 0) {
            Controller.drawn = true;
        }
        if (firstShot) {
            firstShot = false;
        }
    }

    public static void tallyRoundGuarded() {
        try {
            foul = false;
            turnPasses = false;
            ballInHand = false;
            short_latch__delta = 0;
            // The delta starts at pocketedCount, not at an index sum as in tallyRound.
            short_latch__delta = pocketedCount;
            // The target check is skipped only on the first call; that call clears firstShot for
            // good.
            if (!firstShot) {
                if (Controller.table.ballEffect[Controller.targetSlot].active || Controller.table.ballEffect[Controller.targetSlot].syncId != Controller.targetMarker) {
                    turnPasses = true;
                    short_latch__delta = 0;
                }
            } else {
                firstShot = false;
            }
            // A zero delta passes the turn, whether it came from nothing pocketed or from the
            // target check.
            if (short_latch__delta == 0) {
                turnPasses = true;
            }
            // A lost cue ball costs 1 point and marks with code 1 the first slot from 1 whose
            // entry is -1 and whose ball is inactive.
            if (!Controller.table.ballEffect[cueSlot].active) {
                foul = true;
                ballInHand = true;
                turnPasses = true;
                short_latch__delta = -1;
                boolean tmpFound = false;
                int idx = 0;
                // The scan ends at the last slot when no slot qualifies.
                while (!tmpFound && idx < ShotPlanner.pocketState.length - 1) {
                    idx++;
                    if (ShotPlanner.pocketState[idx] == -1 && !Controller.table.ballEffect[idx].active) {
                        tmpFound = true;
                        ShotPlanner.pocketState[idx] = 1;
                    }
                }
            }
            if (Controller.currentPlayer == 0) {
                Controller.scoreA += short_latch__delta;
            } else {
                Controller.scoreB += short_latch__delta;
            }
            // Eight points ends the game for the shooter with resultCode 8; the draw test below
            // uses the same limit.
            if (Controller.currentPlayer == 0) {
                if (Controller.scoreA >= 8) {
                     Controller.gameOverA = true;
                     Controller.table.resultCode = 8;
                }
            } else {
                if (Controller.scoreB >= 8) {
                    Controller.gameOverB = true;
                    Controller.table.resultCode = 8;
                }
            }
            int tmpFound = 0;
            for (int idx = 1; idx <= 15; idx++) {
                if (Controller.table.ballEffect[idx].active)
                    tmpFound++;
            }
            if (Controller.scoreA < 8 && Controller.scoreB < 8 && !foul && !turnPasses && tmpFound == 0) {
                Controller.drawn = true;
            }
        } catch (Exception tmpError) {
            tmpError.printStackTrace();
        }
    }

    public static void updateState() {
        // Clears onTheEight and the shot flags; this method does not touch the delta.
        onTheEight = false;
        foul = false;
        turnPasses = false;
        ballInHand = false;
        // tmpFound records that the groups were still open on a scoring shot, which exempts this
        // shot from the group foul test below.
        boolean tmpFound = false;
        // Groups are set once, while groupA is -1, and only when exactly one of stripesPocketed
        // and solidsPocketed is nonzero; if both are zero or both nonzero they stay open.
        if (pocketedCount != 0) {
            if (groupA == -1) {
                tmpFound = true;
                // The two players always get opposite groups: groupA holds player 0's group and
                // groupB holds player 1's.
                if (stripesPocketed != 0 && solidsPocketed == 0) {
                    if (Controller.currentPlayer == 0) {
                        groupA = 1;
                        groupB = 0;
                    } else {
                        groupA = 0;
                        groupB = 1;
                    }
                }
                if (stripesPocketed == 0 && solidsPocketed != 0) {
                    if (Controller.currentPlayer == 0) {
                        groupA = 0;
                        groupB = 1;
                    } else {
                        groupA = 1;
                        groupB = 0;
                    }
                }
            } else {
                // With groups set, the turn passes when the count for the shooter's group is 0:
                // solidsPocketed for group 0, stripesPocketed for group 1.
                if (Controller.currentPlayer == 0) {
                    if (groupA == 0) {
                        if (solidsPocketed == 0) turnPasses = true;
                    } else {
                        if (stripesPocketed == 0) turnPasses = true;
                    }
                } else {
                    if (groupB == 0) {
                        if (solidsPocketed == 0) turnPasses = true;
                    } else {
                        if (stripesPocketed == 0) turnPasses = true;
                    }
                }
            }
        } else {
            foul = false;
            // A shot with no score after a foul clears the afterFoul latch and does not count as
            // skipped; otherwise the shot is skipped.
            if (afterFoul) {
                afterFoul = false;
            } else {
                turnPasses = true;
            }
        }
        // foul: cue ball gone, or the first slot hit is outside the player's group (-1, no ball
        // hit, is outside either group)
        if (!Controller.table.ballEffect[cueSlot].active
                || (!tmpFound && ((Controller.currentPlayer == 0 && groupA == 0 && (firstHitSlot > 8 || firstHitSlot == -1))
                        || (Controller.currentPlayer == 0 && groupA == 1 && firstHitSlot < 8)
                        || (Controller.currentPlayer == 1 && groupB == 0 && (firstHitSlot > 8 || firstHitSlot == -1))
                        || (Controller.currentPlayer == 1 && groupB == 1 && firstHitSlot < 8)))) {
            // Slot 8 hit first is never a foul under this test: group 0 fouls only above 8 or on
            // -1, group 1 only below 8, and -1 falls under below 8 for group 1.
            ballInHand = true;
            foul = true;
            turnPasses = true;
        }
        if (foul) {
            // afterFoul carries the foul into the next call, where a scoreless shot clears it
            // instead of passing the turn.
            afterFoul = true;
        }
        // tmpStack1 counts active balls in slots 1 to 7 and tmpStack2 those from slot 9 to the
        // end; slot 8 is in neither.
        int tmpStack1 = 0;
        int tmpStack2 = 0;
        for (int idx = 1; idx <= 7; idx++) {
            if (Controller.table.ballEffect[idx].active)
                tmpStack1++;
        }
        for (int idx = 9; idx <= Controller.table.ballEffect.length - 1; idx++) {
            if (Controller.table.ballEffect[idx].active)
                tmpStack2++;
        }
        // Slot 8's ball gone ends the game. If its pocketState entry equals Controller.homeMarker,
        // the shooter wins only when their own group is empty and loses otherwise; any other entry
        // is a loss for the shooter. An open group (-1) is judged like group 1, by tmpStack2.
        if (!Controller.table.ballEffect[8].active) {
            if (ShotPlanner.pocketState[8] == Controller.homeMarker) {
                if (Controller.currentPlayer == 0) {
                    if (groupA == 0) {
                        if (tmpStack1 == 0) {
                            Controller.gameOverA = true;
                        } else {
                            Controller.gameOverB = true;
                        }
                    } else if (tmpStack2 == 0) {
                        Controller.gameOverA = true;
                    } else {
                        Controller.gameOverB = true;
                    }
                } else {
                    if (groupB == 0) {
                        if (tmpStack1 == 0) {
                            Controller.gameOverB = true;
                        } else {
                            Controller.gameOverA = true;
                        }
                    } else if (tmpStack2 == 0) {
                        Controller.gameOverB = true;
                    } else {
                        Controller.gameOverA = true;
                    }
                }
            } else {
                if (Controller.currentPlayer == 0) {
                    Controller.gameOverB = true;
                } else {
                    Controller.gameOverA = true;
                }
            }
        } else {
            // onTheEight is raised when the group of the player in turn is empty. On a skipped shot
            // the opposite group is checked, which is the group of the player taking the next
            // turn.
            if (!turnPasses) {
                if (Controller.currentPlayer == 0) {
                    if (groupA == 0) {
                        if (tmpStack1 == 0)
                            onTheEight = true;
                    } else if (tmpStack2 == 0) {
                        onTheEight = true;
                    }
                } else {
                    if (groupB == 0) {
                        if (tmpStack1 == 0)
                            onTheEight = true;
                    } else if (tmpStack2 == 0) {
                        onTheEight = true;
                    }
                }
            } else if (Controller.currentPlayer == 0) {
                if (groupA == 0) {
                    if (tmpStack2 == 0)
                        onTheEight = true;
                } else if (tmpStack1 == 0) {
                    onTheEight = true;
                }
            } else if (groupB == 0) {
                if (tmpStack2 == 0)
                    onTheEight = true;
            } else if (tmpStack1 == 0) {
                onTheEight = true;
            }
        }
        // Reset on every path, since this method has no early return.
        firstHitSlot = -1;
    }
}
