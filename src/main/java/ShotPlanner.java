/**
 * Simulates a shot event by event: balls move in straight lines, with position advancing by
 * velocity times time over 1000, until the earliest cushion hit or ball contact, which is then
 * resolved. singleBallCost gives each ball's time to its next cushion and sets velSignX/velSignY
 * for the bounce, while pairCollisionTime gives each pair's time to touch. simulateShot caches
 * both in singleCost and pairCost and recomputes only the entries of the balls in the last event,
 * chosen by fullScan, singleMode or pairMode. The total time is split into six stages, with
 * velocities scaled down at each boundary. The loop ends when the budget runs out or no ball is
 * moving, after recording MotionTracker samples, pocket ids and RoundScorer counters.
 */
public final class ShotPlanner implements Theme
{
    /**
     * Scratch values for the contact projections; after a contact they hold ball B's normal part.
     */
    public static long projX = 0L;
    public static long projY = 0L;
    /**
     * Simulated time reached so far, in the same units as the cached event times.
     */
    public static long elapsed = 0L;
    /**
     * Total simulated time; each of the six friction stages lasts one sixth of it, 16250.
     */
    public static long timeBudget = 97500L;
    /**
     * Set once the cue ball's first ball contact has been stored in RoundScorer.firstHitSlot.
     */
    public static boolean pocketLinked = false;
    public static boolean ballsMoving = true;
    /**
     * Ball of the last cushion event; when singleMode is set, only its entries are recomputed on
     * the next pass.
     */
    public static int singleIndex;
    /**
     * The two balls of the last contact; when pairMode is set, only their entries are recomputed
     * on the next pass.
     */
    public static int pairIndexA;
    public static int pairIndexB;
    /**
     * simulateShot always sets exactly one of fullScan, pairMode and singleMode, and that flag
     * selects how much of the cache the next pass refreshes.
     */
    public static boolean fullScan = true;
    public static boolean pairMode = false;
    public static boolean singleMode = false;
    /**
     * Per-ball factors of -1 or 1 written by singleBallCost. The component heading into the
     * cushion gets -1, so multiplying by it reverses that component.
     */
    public static int[] velSignX = new int[16];
    public static int[] velSignY = new int[16];
    public static boolean useSingle;
    /**
     * Time until each ball reaches a cushion, or Long.MAX_VALUE if the ball is pocketed or still.
     */
    public static long[] singleCost = new long[16];
    /**
     * Time until balls p and q touch; only entries with p < q are filled or read.
     */
    public static long[][] pairCost = new long[16][16];
    /**
     * Counts events involving the cue ball, whether cushion or ball, and divides the spin added at
     * each one, so spin fades with every further contact.
     */
    public static int cushionHits = 0;
    /**
     * Pocket id per ball, or -1 while the ball has not been pocketed in this simulation.
     */
    public static int[] pocketState = new int[16];

    /**
     * Balls whose syncId is not -1 on entry stay out of every event, since syncId is not reset
     * here.
     */
    public static void simulateShot(MotionTracker[] balls)
    {
        balls[0].paused = true;
        elapsed = 0L;
        ballsMoving = true;
        fullScan = true;
        pairMode = false;
        singleMode = false;
        RoundScorer.pocketedCount = 0;
        RoundScorer.solidsPocketed = 0;
        RoundScorer.stripesPocketed = 0;
        RoundScorer.firstHitSlot = -1;
        pocketLinked = false;
        // Simulated time still left; each resolved event reduces it, and each stage boundary
        // recomputes it from the stage number.
        long budget = ShotPlanner.timeBudget;
        // Spin inputs from Controller.transform, with w negated. They only change the cue ball's
        // velocity after the cue ball's own events.
        int spinX = Controller.transform.x;
        int spinW = -Controller.transform.w;
        cushionHits = 0;

        for (int idx = 0; idx < 16; idx++)
        {
            pocketState[idx] = -1;
            balls[idx].sampleCount = 0;
            balls[idx].lastContact = -1;
            balls[idx].banked = false;
            balls[idx].frozen = false;
            balls[idx].nearFull = false;
        }

        int stage = 0;

        while (budget > 0L && ballsMoving)
        {
            for (int idx = 0; idx < 16; idx++)
            {
                // Frozen balls are forced back to rest at the top of every pass, before any event
                // time is computed.
                if (balls[idx].frozen)
                {
                    balls[idx].velX = 0L;
                    balls[idx].velY = 0L;
                    balls[idx].paused = false;
                }
            }

            // Recompute only the event times touched by the previous event
            if (fullScan)
            {
                for (int p = 0; p < 16; p++)
                    singleCost[p] = singleBallCost(p, balls);

                // Only the upper triangle q > p is filled, matching how the search below reads
                // pairCost.
                for (int p = 0; p <= 14; p++)
                {
                    for (int q = p + 1; q <= 15; q++)
                        pairCost[p][q] = pairCollisionTime(p, q, balls);
                }
            }
            else if (singleMode)
            {
                // After a cushion event, only that ball's own time and its pair entries can have
                // changed. All other entries were already reduced by step at the end of the
                // previous pass.
                singleCost[singleIndex] = singleBallCost(singleIndex, balls);

                for (int p = 0; p < singleIndex; p++)
                    pairCost[p][singleIndex] = pairCollisionTime(p, singleIndex, balls);

                for (int p = singleIndex + 1; p < 16; p++)
                    pairCost[singleIndex][p] = pairCollisionTime(singleIndex, p, balls);
            }
            else if (pairMode)
            {
                singleCost[pairIndexA] = singleBallCost(pairIndexA, balls);

                for (int p = 0; p < pairIndexA; p++)
                    pairCost[p][pairIndexA] = pairCollisionTime(p, pairIndexA, balls);

                for (int p = pairIndexA + 1; p < 16; p++)
                    pairCost[pairIndexA][p] = pairCollisionTime(pairIndexA, p, balls);

                singleCost[pairIndexB] = singleBallCost(pairIndexB, balls);

                for (int p = 0; p < pairIndexB; p++)
                    pairCost[p][pairIndexB] = pairCollisionTime(p, pairIndexB, balls);

                for (int p = pairIndexB + 1; p < 16; p++)
                    pairCost[pairIndexB][p] = pairCollisionTime(pairIndexB, p, balls);
            }

            // The search starts from pair (0, 1) and uses a strict less-than, so ties keep the
            // earlier pair in index order; bestSingle behaves the same way.
            int bestA = 0;
            int bestB = 1;

            for (int s1 = 0; s1 <= 14; s1++)
            {
                for (int s2 = s1 + 1; s2 <= 15; s2++)
                {
                    if (pairCost[s1][s2] < pairCost[bestA][bestB])
                    {
                        bestA = s1;
                        bestB = s2;
                    }
                }
            }

            int bestSingle = 0;
            for (int idx = 0; idx < 16; idx++)
            {
                if (singleCost[idx] < singleCost[bestSingle])
                    bestSingle = idx;
            }

            long nextEvent;
            if (pairCost[bestA][bestB] < singleCost[bestSingle])
                nextEvent = pairCost[bestA][bestB];
            else
                nextEvent = singleCost[bestSingle];

            // The time budget is split into six stages; friction is applied at each stage boundary
            long stageMark = 6L * (elapsed + nextEvent) / timeBudget;
            // If the next event would fall past the next stage boundary, no event is resolved this
            // pass; every ball moves to the boundary and slows instead. Example: elapsed 10000 and
            // nextEvent 8000 give 6 * 18000 / 97500 = 1, which exceeds stage 0. The balls then
            // move for 16250 - 10000 = 6250 and keep 60 percent of their velocity, or 50 with
            // Controller.slowTable.
            if (stageMark > stage)
            {
                // Friction changes every velocity, so every cached time is stale and a full rescan
                // follows.
                fullScan = true;
                pairMode = false;
                singleMode = false;
                stage++;
                budget = timeBudget - (stage * timeBudget) / 6L;
                long stageTime = (stage * timeBudget) / 6L;

                for (int idx = 0; idx < 16; idx++)
                {
                    // syncId == -1 marks a ball still on the table; pocketed balls keep their
                    // position and velocity.
                    if (balls[idx].syncId == -1)
                    {
                        long dt = (stage * timeBudget) / 6L - elapsed;
                        balls[idx].posX = balls[idx].velX * dt / 1000L + balls[idx].posX;
                        balls[idx].posY = balls[idx].velY * dt / 1000L + balls[idx].posY;
                        balls[idx].velX = (Controller.slowTable ? 50 : 60) * balls[idx].velX / 100L;
                        balls[idx].velY = (Controller.slowTable ? 50 : 60) * balls[idx].velY / 100L;
                        balls[idx].addSample(stageTime, false);
                    }
                }

                elapsed = stageTime;
            }
            else
            {
                // A tie between the earliest contact and the earliest cushion hit is resolved as
                // the cushion hit.
                if (pairCost[bestA][bestB] >= singleCost[bestSingle])
                {
                    fullScan = false;
                    singleMode = true;
                    pairMode = false;
                    useSingle = true;
                }
                else
                {
                    fullScan = false;
                    pairMode = true;
                    singleMode = false;
                    useSingle = false;
                }

                if (useSingle)
                {
                    singleIndex = bestSingle;
                    long step = singleCost[bestSingle];

                    // The event is resolved only if it happens before the remaining budget runs
                    // out; otherwise the else branch ends the simulation.
                    if (step < budget)
                    {
                        elapsed += step;

                        // Every ball on the table is advanced by step, which puts the chosen ball
                        // on its cushion line.
                        for (int ball = 0; ball < 16; ball++)
                        {
                            if (balls[ball].syncId == -1)
                            {
                                balls[ball].posX = balls[ball].velX * step / 1000L + balls[ball].posX;
                                balls[ball].posY = balls[ball].velY * step / 1000L + balls[ball].posY;
                            }
                        }

                        if (bestSingle == 0)
                        {
                            cushionHits++;
                            // The cue ball's bounce reverses one component, then adds spin terms
                            // that shrink as cushionHits grows. Example: spinW 2, velX 400 after
                            // the flip and cushionHits 1 add 2 * 400 / 4 = 200 from that term. On
                            // the second event, the same numbers add 100.
                            balls[0].velX *= velSignX[0];
                            balls[0].velY *= velSignY[0];
                            balls[0].velX += (spinW * balls[0].velX) / 4L / cushionHits + (spinX * -balls[0].velY) / 4L / cushionHits;
                            balls[0].velY += (spinW * balls[0].velY) / 4L / cushionHits + (spinX * balls[0].velX) / 4L / cushionHits;
                        }
                        else
                        {
                            balls[bestSingle].velX *= velSignX[bestSingle];
                            balls[bestSingle].velY *= velSignY[bestSingle];
                        }

                        // Pocket test at the cushion contact point. Corner zones combine posX <=
                        // 1024 or >= 11008 with posY <= 1024 or >= 21120. Side zones need posX <=
                        // 768 or >= 11264 with posY from 10560 to 11584.
                        if (balls[bestSingle].posX <= 1024L && balls[bestSingle].posY <= 1024L)
                        {
                            System.out.println((new StringBuffer("ball ")).append(bestSingle).append(" in upper left corner").toString());
                            pocketState[bestSingle] = 0;
                            balls[bestSingle].syncId = 0;
                            Controller.lastPocket = 0;
                        }
                        else if (balls[bestSingle].posX >= 11008L && balls[bestSingle].posY <= 1024L)
                        {
                            System.out.println((new StringBuffer("ball ")).append(bestSingle).append(" in upper right corner").toString());
                            balls[bestSingle].syncId = 3;
                            pocketState[bestSingle] = 3;
                            Controller.lastPocket = 3;
                        }
                        else if (balls[bestSingle].posX <= 1024L && balls[bestSingle].posY >= 21120L)
                        {
                            balls[bestSingle].syncId = 2;
                            pocketState[bestSingle] = 2;
                            Controller.lastPocket = 2;
                        }
                        else if (balls[bestSingle].posX >= 11008L && balls[bestSingle].posY >= 21120L)
                        {
                            System.out.println((new StringBuffer("ball ")).append(bestSingle).append(" in lower right corner").toString());
                            balls[bestSingle].syncId = 5;
                            pocketState[bestSingle] = 5;
                            Controller.lastPocket = 5;
                        }
                        else if (balls[bestSingle].posX <= 768L && balls[bestSingle].posY >= 10560L && balls[bestSingle].posY <= 11584L)
                        {
                            System.out.println((new StringBuffer("ball ")).append(bestSingle).append(" in left lose").toString());
                            balls[bestSingle].syncId = 1;
                            pocketState[bestSingle] = 1;
                            Controller.lastPocket = 1;
                        }
                        else if (balls[bestSingle].posX >= 11264L && balls[bestSingle].posY >= 10560L && balls[bestSingle].posY <= 11584L)
                        {
                            System.out.println((new StringBuffer("ball ")).append(bestSingle).append(" in right lose").toString());
                            balls[bestSingle].syncId = 4;
                            pocketState[bestSingle] = 4;
                            Controller.lastPocket = 4;
                        }
                        else
                        {
                            // A cushion hit outside every pocket zone marks the ball as banked.
                            balls[bestSingle].banked = true;
                        }

                        // A pocketed ball stops, and its syncId makes singleBallCost and
                        // pairCollisionTime return Long.MAX_VALUE for it, which removes it from
                        // later events.
                        if (balls[bestSingle].syncId != -1)
                        {
                            balls[bestSingle].velX = 0L;
                            balls[bestSingle].velY = 0L;

                            // Pocketed striped balls count toward stripesPocketed. Other balls
                            // count toward solidsPocketed, except ball 0, which counts toward
                            // neither.
                            if (balls[bestSingle].striped)
                                RoundScorer.stripesPocketed++;
                            else if (bestSingle != 0)
                                RoundScorer.solidsPocketed++;
                        }

                        // pocketedCount is rebuilt from the two counters after each cushion event,
                        // so a pocketed cue ball never adds to it.
                        RoundScorer.pocketedCount = RoundScorer.stripesPocketed + RoundScorer.solidsPocketed;
                        balls[bestSingle].addSample(elapsed, false);
                        budget -= step;
                    }
                    else
                    {
                        // When the earliest event lies beyond the budget, each ball on the table
                        // moves by timeBudget - budget and elapsed becomes the full budget. budget
                        // then drops to zero, which ends the loop.
                        for (int idx = 0; idx < 16; idx++)
                        {
                            if (balls[idx].syncId == -1)
                            {
                                long dt = timeBudget - budget;
                                balls[idx].posX = balls[idx].velX * dt / 1000L + balls[idx].posX;
                                balls[idx].posY = balls[idx].velY * dt / 1000L + balls[idx].posY;
                            }
                        }

                        elapsed = ShotPlanner.timeBudget;

                        for (int ball = 0; ball < 16; ball++)
                        {
                            if (balls[ball].syncId == -1)
                                balls[ball].addSample(elapsed, false);
                        }

                        budget = 0L;
                    }

                    // The time just passed is subtracted from every cached time, so entries not
                    // recomputed next pass still count from the new elapsed.
                    for (int idx = 0; idx < 16; idx++)
                        singleCost[idx] -= step;

                    for (int s1 = 0; s1 <= 14; s1++)
                    {
                        for (int s2 = s1 + 1; s2 <= 15; s2++)
                            pairCost[s1][s2] -= step;
                    }
                }
                else
                {
                    pairIndexA = bestA;
                    pairIndexB = bestB;
                    long step = pairCost[bestA][bestB];

                    if (step < budget)
                    {
                        // Paused lets the stop check below zero a ball once both of its components
                        // fall under 64.
                        balls[bestA].paused = true;
                        balls[bestB].paused = true;
                        balls[bestA].lastContact = bestB;
                        balls[bestB].lastContact = bestA;

                        // Only the first ball that the cue ball touches in the shot is recorded in
                        // firstHitSlot.
                        if (bestA == 0 && !pocketLinked)
                        {
                            pocketLinked = true;
                            RoundScorer.firstHitSlot = bestB;
                        }

                        long tanBX = 0L;
                        long tanBY = 0L;
                        long tanAX = 0L;
                        long tanAY = 0L;
                        elapsed += step;

                        for (int ball = 0; ball < 16; ball++)
                        {
                            if (balls[ball].syncId == -1)
                            {
                                balls[ball].posX = balls[ball].velX * step / 1000L + balls[ball].posX;
                                balls[ball].posY = balls[ball].velY * step / 1000L + balls[ball].posY;
                            }
                        }

                        // Split both velocities into tangential and normal parts and exchange the normal parts
                        long dx = balls[bestA].posX - balls[bestB].posX;
                        long dy = balls[bestA].posY - balls[bestB].posY;
                        long distSq = dx * dx + dy * dy;
                        // With d = A - B and tangent (-dy, dx), each part is the velocity
                        // projected on that axis, divided by |d|^2. Example: A at (0, 0) moving
                        // (100, 0) and B at rest at (1280, 0) give dx = -1280, a tangent part of
                        // (0, 0) and a normal part of (100, 0). So A stops and B takes (100, 0),
                        // which the 95 percent scaling turns into (95, 0).
                        projX = (-dy * balls[bestA].velX + dx * balls[bestA].velY) * -dy / distSq;
                        projY = (-dy * balls[bestA].velX + dx * balls[bestA].velY) * dx / distSq;
                        tanAX = projX;
                        tanAY = projY;
                        projX = (-dy * balls[bestB].velX + dx * balls[bestB].velY) * -dy / distSq;
                        projY = (-dy * balls[bestB].velX + dx * balls[bestB].velY) * dx / distSq;
                        tanBX = projX;
                        tanBY = projY;
                        projX = (dx * balls[bestA].velX + dy * balls[bestA].velY) * dx / distSq;
                        projY = (dx * balls[bestA].velX + dy * balls[bestA].velY) * dy / distSq;
                        long normAX = projX;
                        long normAY = projY;
                        projX = (dx * balls[bestB].velX + dy * balls[bestB].velY) * dx / distSq;
                        projY = (dx * balls[bestB].velX + dy * balls[bestB].velY) * dy / distSq;
                        long normBX = projX;
                        long normBY = projY;
                        // The cue ball's velocity is saved before the exchange, because the spin
                        // added below is based on its incoming velocity.
                        long cueVelX = balls[0].velX;
                        long cueVelY = balls[0].velY;
                        balls[bestA].velX = tanAX + normBX;
                        balls[bestA].velY = tanAY + normBY;
                        balls[bestB].velX = tanBX + normAX;
                        balls[bestB].velY = tanBY + normAY;
                        // Each ball keeps 95 percent of its velocity after a contact.
                        balls[bestA].velX = 95L * balls[bestA].velX / 100L;
                        balls[bestA].velY = 95L * balls[bestA].velY / 100L;
                        balls[bestB].velX = 95L * balls[bestB].velX / 100L;
                        balls[bestB].velY = 95L * balls[bestB].velY / 100L;

                        if (bestA == 0)
                        {
                            cushionHits++;
                            balls[0].velX += (spinX * -cueVelY) / 4L / cushionHits + (spinW * cueVelX) / 4L / cushionHits;
                            balls[0].velY += (spinX * cueVelX) / 4L / cushionHits + (spinW * cueVelY) / 4L / cushionHits;
                        }

                        balls[bestA].addSample(elapsed, false);
                        balls[bestB].addSample(elapsed, false);
                        budget -= step;
                    }
                    else
                    {
                        for (int idx = 0; idx < 16; idx++)
                        {
                            if (balls[idx].syncId == -1)
                            {
                                long dt = timeBudget - budget;
                                balls[idx].posX = balls[idx].velX * dt / 1000L + balls[idx].posX;
                                balls[idx].posY = balls[idx].velY * dt / 1000L + balls[idx].posY;
                            }
                        }

                        elapsed = ShotPlanner.timeBudget;

                        for (int ball = 0; ball < 16; ball++)
                        {
                            if (balls[ball].syncId == -1)
                                balls[ball].addSample(elapsed, false);
                        }

                        budget = 0L;
                    }

                    for (int idx = 0; idx < 16; idx++)
                        singleCost[idx] -= step;

                    for (int s1 = 0; s1 <= 14; s1++)
                    {
                        for (int s2 = s1 + 1; s2 <= 15; s2++)
                            pairCost[s1][s2] -= step;
                    }
                }
            }

            // A ball counts as moving while either component has size 64 or more. A slow ball is
            // brought to rest here only if it is paused, which a contact sets, and for the cue
            // ball also the start of the shot.
            ballsMoving = false;

            for (int idx = 0; idx < 16; idx++)
            {
                if (Math.abs(balls[idx].velX) < 64L && Math.abs(balls[idx].velY) < 64L)
                {
                    if (balls[idx].paused)
                    {
                        balls[idx].paused = false;
                        balls[idx].velX = 0L;
                        balls[idx].velY = 0L;
                        balls[idx].addSample(elapsed, false);
                    }
                }
                else
                {
                    ballsMoving = true;
                }
            }

            for (int idx = 0; idx < 16; idx++)
            {
                // A ball flagged nearFull is stopped, sampled and marked frozen, which keeps it at
                // rest for the rest of the shot.
                if (balls[idx].nearFull)
                {
                    balls[idx].velX = 0L;
                    balls[idx].velY = 0L;
                    balls[idx].paused = false;
                    balls[idx].addSample(elapsed, false);
                    balls[idx].frozen = true;
                }
            }
        }

        // Final sample for every ball, with the true flag, at the time the simulation stopped.
        for (int idx = 0; idx < 16; idx++)
            balls[idx].addSample(elapsed, true);
    }

    /**
     * Time until ball idx reaches the cushion it heads for, computed as 1000 * distance / speed
     * along the axis that hits first, to match the pos += vel * t / 1000 stepping. Each return
     * also writes velSignX/velSignY for that cushion.
     */
    private static long singleBallCost(int idx, MotionTracker[] balls)
    {
        if (balls[idx].syncId != -1)
            return Long.MAX_VALUE;

        long targetX = 0L;
        long targetY = 0L;
        long cost = Long.MAX_VALUE;

        if (balls[idx].velX == 0L && balls[idx].velY == 0L)
            return Long.MAX_VALUE;

        // The cushion lines are x = 640 and 11392, and y = 640 and 21504.
        if (balls[idx].velX == 0L)
        {
            if (balls[idx].velY > 0L)
                targetY = 21504L;
            if (balls[idx].velY < 0L)
                targetY = 640L;

            velSignY[idx] = -1;
            velSignX[idx] = 1;
            return Math.abs((1000L * (balls[idx].posY - targetY)) / balls[idx].velY);
        }

        if (balls[idx].velY == 0L)
        {
            if (balls[idx].velX > 0L)
                targetX = 11392L;
            if (balls[idx].velX < 0L)
                targetX = 640L;

            velSignY[idx] = 1;
            velSignX[idx] = -1;
            return Math.abs((1000L * (balls[idx].posX - targetX)) / balls[idx].velX);
        }

        // Diagonal motion: decide whether the horizontal or the vertical cushion is reached first
        if (balls[idx].velX > 0L && balls[idx].velY > 0L)
        {
            // Projects the ball's y at the x cushion it heads for. If that y is at or past the y
            // cushion, the y cushion comes first. Example: at (6000, 20000) moving (100, 100), the
            // projected y is 20000 + 5392 = 25392 >= 21504, so the y cushion is reached after 1000
            // * 1504 / 100 = 15040.
            if (((((balls[idx].velY * (11392L - balls[idx].posX)) << 7) / balls[idx].velX) >> 7) + balls[idx].posY >= 21504L)
            {
                targetY = 21504L;
                velSignY[idx] = -1;
                velSignX[idx] = 1;
                return Math.abs((1000L * (balls[idx].posY - targetY)) / balls[idx].velY);
            }
            else
            {
                targetX = 11392L;
                velSignX[idx] = -1;
                velSignY[idx] = 1;
                return Math.abs((1000L * (balls[idx].posX - targetX)) / balls[idx].velX);
            }
        }

        if (balls[idx].velX < 0L && balls[idx].velY < 0L)
        {
            // Same test for motion toward lower x and y: a projected y still at or above 640 when
            // x reaches 640 means the x cushion comes first.
            if (((((balls[idx].velY * (640L - balls[idx].posX)) << 7) / balls[idx].velX) >> 7) + balls[idx].posY >= 640L)
            {
                targetX = 640L;
                velSignX[idx] = -1;
                velSignY[idx] = 1;
                return Math.abs((1000L * (balls[idx].posX - targetX)) / balls[idx].velX);
            }
            else
            {
                targetY = 640L;
                velSignY[idx] = -1;
                velSignX[idx] = 1;
                return Math.abs((1000L * (balls[idx].posY - targetY)) / balls[idx].velY);
            }
        }

        if (balls[idx].velX > 0L && balls[idx].velY < 0L)
        {
            if (((((balls[idx].velY * (11392L - balls[idx].posX)) << 7) / balls[idx].velX) >> 7) + balls[idx].posY >= 640L)
            {
                targetX = 11392L;
                velSignX[idx] = -1;
                velSignY[idx] = 1;
                return Math.abs((1000L * (balls[idx].posX - targetX)) / balls[idx].velX);
            }
            else
            {
                targetY = 640L;
                velSignY[idx] = -1;
                velSignX[idx] = 1;
                return Math.abs((1000L * (balls[idx].posY - targetY)) / balls[idx].velY);
            }
        }

        if (balls[idx].velX < 0L && balls[idx].velY > 0L)
        {
            if (((((balls[idx].velY * (640L - balls[idx].posX)) << 7) / balls[idx].velX) >> 7) + balls[idx].posY >= 21504L)
            {
                targetY = 21504L;
                velSignY[idx] = -1;
                velSignX[idx] = 1;
                return Math.abs((1000L * (balls[idx].posY - targetY)) / balls[idx].velY);
            }
            else
            {
                targetX = 640L;
                velSignX[idx] = -1;
                velSignY[idx] = 1;
                return Math.abs((1000L * (balls[idx].posX - targetX)) / balls[idx].velX);
            }
        }

        return cost;
    }

    /**
     * Time until balls aIdx and bIdx are 1280 apart, found by solving |dp + dv t|^2 = 1280^2 and
     * scaling by 1000 into event time units. Returns Long.MAX_VALUE if either ball is pocketed,
     * the relative velocity is zero, the balls are not closing (b >= 0), or their paths never come
     * that close.
     */
    private static long pairCollisionTime(int aIdx, int bIdx, MotionTracker[] balls)
    {
        long collisionRadius = 1280L;

        if (balls[aIdx].syncId != -1 || balls[bIdx].syncId != -1)
            return Long.MAX_VALUE;

        long time = 0L;
        long dvx = balls[bIdx].velX - balls[aIdx].velX;
        long dvy = balls[bIdx].velY - balls[aIdx].velY;
        long dpx = balls[bIdx].posX - balls[aIdx].posX;
        long dpy = balls[bIdx].posY - balls[aIdx].posY;
        long a = dvx * dvx + dvy * dvy;

        if (a == 0L)
            return Long.MAX_VALUE;

        long b = 2L * (dvx * dpx + dvy * dpy);

        if (b >= 0L)
            return Long.MAX_VALUE;

        long c = dpx * dpx + dpy * dpy - collisionRadius * collisionRadius;
        // Example: A still at the origin and B at (3000, 0) moving (-100, 0) give a = 10000, b =
        // -600000, c = 7361600 and a discriminant of 65536000000. Its root, 256000, gives t2 =
        // 17200, the time to close the 1720 gap at 100 per 1000.
        long discriminant = b * b - 4L * a * c;

        if (discriminant < 0L)
            return Long.MAX_VALUE;

        long sqrt = MathUtil.sqrtScaled(discriminant);
        long t1 = 1000L * (-b + sqrt) / (2L * a);
        long t2 = 1000L * (-b - sqrt) / (2L * a);

        // A negative root means the balls already overlap, so the contact is reported as
        // immediate.
        if (t1 < 0L || t2 < 0L)
            return 0L;
        else
            return Math.min(t1, t2);
    }
}
