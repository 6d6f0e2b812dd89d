/**
 * Picks an object ball and a pocket for a computer shot and turns that choice into a cue-ball
 * velocity. aimShot selects candidate balls according to Controller.gameMode. tryAimAtBall tests
 * the six pocket positions with isPathClear, which requires no ball within 1280 units of the path,
 * and isBehindCueBall, which requires the cue ball on the far side of the object ball.
 * calculateDirection then converts the chosen ball and pocket into shotVelX/shotVelY. The methods
 * pass results through the public static fields, and the aiming loops index balls up to 15, with
 * balls[0] as the cue ball.
 */
public final class AiAimer implements Theme
{
    /**
     * Id of the last pocket tryAimAtBall accepted; each id matches the pocket zone where
     * ShotPlanner assigns the same value to syncId and pocketState.
     */
    public static int targetPocket = 0;
    /**
     * Cue-ball velocity written by calculateDirection, sized from Controller.shotPower.
     */
    public static long shotVelX = 0L;
    public static long shotVelY = 0L;
    public static int chosenBall;
    /**
     * Aim point of the shot; aimShot resets it to (384, 384) before each search, and only a
     * successful pocket test changes it.
     */
    public static long targetX;
    public static long targetY;

    /**
     * Computes shotVelX/shotVelY for driving the cue ball into ball ballIdx so that it travels
     * toward (tx, ty). The length of the result is set by 10 * Controller.shotPower.
     */
    private static void calculateDirection(long tx, long ty, MotionTracker[] balls, int ballIdx)
    {
        long dx = tx - balls[ballIdx].posX;
        long dy = ty - balls[ballIdx].posY;
        long lenSq = dx * dx + dy * dy;
        long len = MathUtil.sqrtScaled(lenSq);

        System.out.println((new StringBuffer()).append("n_len = ").append(len).toString());
        try
        {
            // Read with len as the length of (dx, dy), nx, ny is the object ball's position minus
            // 1280 units along the target direction, minus the cue position. That is the vector
            // from the cue ball to the spot one contact distance behind the object ball.
            long nx = (balls[ballIdx].posX * len - 1280L * dx - balls[0].posX * len) / len;
            long ny = (balls[ballIdx].posY * len - 1280L * dy - balls[0].posY * len) / len;
            long dirLenSq = nx * nx + ny * ny;
            long dirLen = MathUtil.sqrtScaled(dirLenSq);
            // Dividing by dirLen and multiplying by 10 * shotPower fixes the speed whatever the
            // distance. A zero len or dirLen throws ArithmeticException from long division and
            // lands in the catch.
            shotVelX = (nx * 10L * Controller.shotPower) / dirLen;
            shotVelY = (ny * 10L * Controller.shotPower) / dirLen;
            System.out.println((new StringBuffer()).append("VX=").append(shotVelX).toString());
            System.out.println((new StringBuffer()).append("VY=").append(shotVelY).toString());
        }
        catch(Exception exception)
        {
            System.out.println("Error in calculate_direction");
            // Fallback aims straight at the object ball's center: the cue-minus-ball vector is
            // negated and scaled as in the main path.
            shotVelX = balls[0].posX - balls[ballIdx].posX;
            shotVelY = balls[0].posY - balls[ballIdx].posY;
            long fallbackLenSq = shotVelX * shotVelX + shotVelY * shotVelY;
            long fallbackLen = MathUtil.sqrtScaled(fallbackLenSq);
            try
            {
                shotVelX = -(shotVelX * 10L * Controller.shotPower) / fallbackLen;
                shotVelY = -(shotVelY * 10L * Controller.shotPower) / fallbackLen;
            }
            catch(Exception exception1)
            {
                System.out.println("Fuck ! Error in calculate_direction");
                // If that distance is zero too, the velocity comes from MathUtil.sinFixed values
                // that do not depend on the balls.
                shotVelX = -MathUtil.sinFixed(1570796L, 10 * Controller.shotPower);
                shotVelY = MathUtil.sinFixed(3141592L, 10 * Controller.shotPower);
            }
        }
    }

    /**
     * Compares the object-to-target vector dp with the object-to-cue vector dc using only integer
     * products, so no square root is needed.
     */
    private static boolean isBehindCueBall(MotionTracker[] balls, int ballIdx, long targetX, long targetY)
    {
        long dpx = targetX - balls[ballIdx].posX;
        long dpy = targetY - balls[ballIdx].posY;
        long dcx = balls[0].posX - balls[ballIdx].posX;
        long dcy = balls[0].posY - balls[ballIdx].posY;
        long dot = dpx * dcx + dpy * dcy;
        boolean behind;

        // The cue ball must lie within 60 degrees of the line opposite the target
        if(dot < 0L)
        {
            // 4 * dot^2 >= |dc|^2 * |dp|^2 means the squared cosine is at least 1/4. With dp = (1,
            // 0) and dc = (-1, 1), dot = -1, prod = 2 and diff = 2, so the test passes. With dc =
            // (-1, 2), prod = 5 and diff = -1, so it fails.
            long prod = (dcx * dcx + dcy * dcy) * (dpx * dpx + dpy * dpy);
            long diff = 4L * dot * dot - prod;
            behind = diff >= 0L;
        } else
        {
            behind = false;
        }

        return behind;
    }

    /**
     * Returns false if any active ball other than excludeIdx has its center within 1280 units of
     * the segment from ball ballIdx to the target. Only balls lying between the two ends count.
     */
    private static boolean isPathClear(MotionTracker[] balls, int ballIdx, long targetX, long targetY, int excludeIdx)
    {
        boolean clear = true;
        long colRadius = 1280L;
        // A, B, C define the line through the ball and the target, so A*x + B*y + C is zero on it,
        // and (nx, ny) points from the ball to the target.
        long line_A = balls[ballIdx].posY - targetY;
        long line_B = targetX - balls[ballIdx].posX;
        long line_C = balls[ballIdx].posX * targetY - targetX * balls[ballIdx].posY;
        long nx = line_B;
        long ny = -line_A;

        for(int j = 0; j < 16; j++)
        {
            if(!balls[j].active || j == excludeIdx)
                continue;

            long ex = balls[j].posX - balls[ballIdx].posX;
            long ey = balls[j].posY - balls[ballIdx].posY;
            long dx = balls[j].posX - targetX;
            long dy = balls[j].posY - targetY;

            // Both projection tests are strict. Ball ballIdx itself projects to zero and never
            // blocks, and balls beyond either end are ignored.
            if(nx * ex + ny * ey > 0L && nx * dx + ny * dy < 0L)
            {
                // The squared distance to the line is num / (A^2 + B^2); comparing num with 1280^2
                // times that denominator avoids the division.
                long num = (line_A * balls[j].posX + line_B * balls[j].posY + line_C) * (line_A * balls[j].posX + line_B * balls[j].posY + line_C);
                long den = colRadius * colRadius * (line_A * line_A + line_B * line_B);
                if(num < den)
                    clear = false;
            }
        }

        return clear;
    }

    private static boolean tryAimAtBall(MotionTracker[] balls, int ballIdx)
    {
        boolean success = false;

        // The object ball is excluded so it does not block the cue ball's path to itself.
        if(!isPathClear(balls, 0, balls[ballIdx].posX, balls[ballIdx].posY, ballIdx))
            return false;

        // Every pocket is tested and each success overwrites the target fields. Among the passing
        // pockets, the last in the order 1, 4, 0, 3, 2, 5 wins.
        if(isPathClear(balls, ballIdx, 0L, 0x2b40L, -1) && isBehindCueBall(balls, ballIdx, 0L, 0x2b40L))
        {
            success = true;
            targetPocket = 1;
            targetX = 0L;
            targetY = 0x2b40L;
        }

        if(isPathClear(balls, ballIdx, 0x2f00L, 0x2b40L, -1) && isBehindCueBall(balls, ballIdx, 0x2f00L, 0x2b40L))
        {
            success = true;
            targetPocket = 4;
            targetX = 0x2f00L;
            targetY = 0x2b40L;
        }

        if(isPathClear(balls, ballIdx, 384L, 384L, -1) && isBehindCueBall(balls, ballIdx, 384L, 384L))
        {
            success = true;
            targetPocket = 0;
            targetX = 384L;
            targetY = 384L;
        }

        if(isPathClear(balls, ballIdx, 0x2d80L, 384L, -1) && isBehindCueBall(balls, ballIdx, 0x2d80L, 384L))
        {
            success = true;
            targetPocket = 3;
            targetX = 0x2d80L;
            targetY = 384L;
        }

        if(isPathClear(balls, ballIdx, 384L, 0x5500L, -1) && isBehindCueBall(balls, ballIdx, 384L, 0x5500L))
        {
            success = true;
            targetPocket = 2;
            targetX = 384L;
            targetY = 0x5500L;
        }

        if(isPathClear(balls, ballIdx, 0x2d80L, 0x5500L, -1) && isBehindCueBall(balls, ballIdx, 0x2d80L, 0x5500L))
        {
            success = true;
            targetPocket = 5;
            targetX = 0x2d80L;
            targetY = 0x5500L;
        }

        return success;
    }

    /**
     * Chooses ballIdx by game mode and sets chosenBall either way. It always ends with
     * calculateDirection; when nothing was found, the shot aims at (384, 384).
     */
    public static void aimShot(MotionTracker[] balls)
    {
        int ballIdx = 1;
        boolean found = false;
        targetX = 384L;
        targetY = 384L;
        targetPocket = 0;
        chosenBall = 1;

        if(Controller.gameMode == 0 || Controller.gameMode == 10 || Controller.gameMode == 13)
        {
            int skipped;

            // Looks for the first active ball from index 1 in Controller.transform.balls. The
            // for-update still runs once after found is set, hence skipped - 1 below. If no ball
            // is active, ballIdx becomes the last index.
            for(skipped = 1; skipped <= Controller.transform.balls.length - 1 && !found; skipped++)
            {
                if(Controller.transform.balls[skipped].active)
                    found = true;
            }

            ballIdx = skipped - 1;
            found = tryAimAtBall(balls, ballIdx);
        } else
        {
            if(Controller.gameMode == 15)
            {
                targetPocket = 3;

                // Mode 15 considers only pocket 3 at (11648, 384); the first active ball passing
                // all three checks is chosen.
                for(int ball = 1; ball < 16 && !found; ball++)
                {
                    if(balls[ball].active && isPathClear(balls, ball, 0x2d80L, 384L, -1) && isPathClear(balls, 0, balls[ball].posX, balls[ball].posY, ball) && isBehindCueBall(balls, ball, 0x2d80L, 384L))
                    {
                        found = true;
                        targetPocket = 3;
                        targetX = 0x2d80L;
                        targetY = 384L;
                        ballIdx = ball;
                    }
                }
            } else
            {
                // Tries active balls in index order and stops at the first one tryAimAtBall
                // accepts. On failure, ballIdx is the last active ball tried, or stays 1 if none
                // is active.
                for(int ball = 1; ball < 16 && !found; ball++)
                {
                    if(balls[ball].active)
                    {
                        found = tryAimAtBall(balls, ball);
                        ballIdx = ball;
                    }
                }
            }
        }

        if(found)
        {
            System.out.println("Ai: found");
            chosenBall = ballIdx;
        } else
        {
            System.out.println("Ai:  not found");
            chosenBall = ballIdx;
        }

        calculateDirection(targetX, targetY, balls, ballIdx);
    }
}
