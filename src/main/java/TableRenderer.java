import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TableRenderer implements Theme {

	public static Graphics3D renderer3D = new Graphics3D();

	public int cameraMode; // The cameras view of the world
	public int yawOffset; // Yaw offset used by the free camera
	public int tiltOffset; // Tilt used by the free camera

	public TransformHolder shotState = new TransformHolder();

	public MotionTracker[] ballEffect; // the Controller's balls, read by the rules
	public int mode; // 1 once practice has cleared the table
	public int resultCode; // 8 when a game is won on points

	public Graphics canvasGraphics; // This is the graphics context of canvas

	public static Figure[] ballFigures = new Figure[17];
	public static Figure[] shadowFigures = new Figure[16];
	public static Figure[] pointerFigures = new Figure[8];
	public static Figure tableFigure;
	public static Figure frameFigure;
	public static Figure kiyFigure;
	public static Texture ballTexture;
	public static Texture symbolTexture;
	public static Texture tableTexture;
	public static FigureLayout[] ballLayouts = new FigureLayout[17];
	public static FigureLayout[] shadowLayouts = new FigureLayout[16];
	public static FigureLayout[] pointerLayouts = new FigureLayout[8];
	public static FigureLayout symbolLayout = new FigureLayout();
	public static FigureLayout tableLayout;
	public static FigureLayout kiyLayout;
	public static FigureLayout frameLayout;
	private static Effect3D eff3d_1 = new Effect3D();
	private static Effect3D eff3d_2 = new Effect3D();
	private static Effect3D eff3d_3 = new Effect3D();
	public int baseAngle = 45;
	public int targetAngle = 0;
	public int animStartAngle = 0;
	public int animCurrentAngle = 0;
	public boolean[] ballVisible = new boolean[17];
	public boolean pointerVisible = false;
	public int animStartTilt;
	public int tiltAngle = 120;
	public int targetTilt;
	public int[] ballX = new int[17];
	public int[] ballY = new int[17];
	public long lastFrameTime = System.currentTimeMillis();
	public int fps = 30;
	public int frameCount = 0;
	public static int swipeDirection = 0;
	public int prevYaw = 0;
	public int yaw = 0;
	public int targetYaw = 0;
	public boolean animating;
	public int[] ballStyle = new int[17];
	public boolean cameraActive;
	public boolean swipePending;
	public boolean yawPending;
	public int kiyOffset = 0;
	public int animYaw = 0;
	public int animTilt = 0;
	public boolean[] ballUpright = new boolean[17];
	public int pointerScale = 6;
	public int camOffsetX;
	public int camOffsetY;
	public int camOffsetZ;
	public int cameraRise;
	public int sectorSize = Controller.simpleMode ? 7 : 11;
	public boolean primitivesVisible;
	public boolean initialized = false;
	public static AffineTrans ballTrans;
	public static AffineTrans shadowTrans = new AffineTrans();
	public static AffineTrans pointerTrans = new AffineTrans();
	public static AffineTrans tableTrans;
	public static AffineTrans kiyTrans = new AffineTrans();
	public static AffineTrans symbolTrans = new AffineTrans();
	public static AffineTrans spareTrans = new AffineTrans();
	public static AffineTrans[] ballTransforms = new AffineTrans[17];
	private static int lightLevelA = 4096;
	private static int lightLevelB = 1024;
	private static int lightLevelC = 512;
	private static int lightLevelD = 3072;
	private static Light ballLight = new Light(new Vector3D(0, 0, 4096),
			lightLevelA, lightLevelB);
	private static Light pointerLight = new Light(new Vector3D(0, 4000, 0),
			lightLevelA, lightLevelB);
	private static Light shadowLight = new Light(new Vector3D(0, 0, 4096),
			lightLevelC, lightLevelD);
	public int[] prevBallX = new int[17];
	public int[] prevBallY = new int[17];
	public int cameraYaw; // degrees the camera is rotated
	public int[] bounceFrames = new int[17];
	public boolean[] ballMoving = new boolean[16];
	public int[] animPattern = new int[16];
	public int[] symbolPoints = new int[16 * 3];
	public int[] symbolScales = new int[16 * 3];
	public int[] symbolRects = new int[16 * 8];
	public int[] symbolTypes = new int[8];
	public int[] symbolColors = new int[16]; // Color primitive (not used)
	public int spinSide;
	public int spinUp;
	public Vector3D upAxis = new Vector3D();
	public Vector3D sideAxis = new Vector3D();
	public final Vector3D xAxis = new Vector3D(4096, 0, 0);
	public final Vector3D yAxis = new Vector3D(0, 4096, 0);

	public TableRenderer() {
		byte[] normBuff = {1, 1, 1, 0, 0, 1, 0, 0};
		short[] vtxBuff = {-1000, 0, 25, 0, 0, 25, 0, 0, -25, -1000,
				0, -25};
	}

	/**
	 * Loads a specific ball model into memory if it isn't loaded already
	 * 
	 * @param i the index of the ball to load at the ball model array
	 */
	private static void loadBallModel(int i) {
		try {
			if (ballFigures[i] == null) {
				ballFigures[i] = new Figure("/ball.mbac");
			}
			// Index 16 has no shadow model, because the shadow arrays hold only 16 entries.
			if (i < 16 && shadowFigures[i] == null) {
				shadowFigures[i] = new Figure("/shadow.mbac");
			}
			if (ballTexture == null) {
				ballTexture = new Texture("/balls_tex_micro3d copy.bmp", true);
			}
			ballFigures[i].setTexture(ballTexture);
			if (i < 16) {
				shadowFigures[i].setTexture(ballTexture);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a specific pointer model into memory if it isn't loaded already
	 * 
	 * @param i the index of the pointer to load at the pointer model array
	 */
	private static void loadPointerModel(int i) {
		try {
			if (pointerFigures[i] == null) {
				pointerFigures[i] = new Figure("/pointer.mbac");
			}
			pointerFigures[i].setTexture(ballTexture);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loads the table model and its frame into memory
	 */
	private static void loadTableModels() {
		try {
			tableFigure = new Figure("/table.mbac");
			frameFigure = new Figure("/frame.mbac");
			tableTexture = new Texture("/table&kiy0.bmp", true);
			tableFigure.setTexture(tableTexture);
			frameFigure.setTexture(tableTexture);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loads the model of the cue that the player uses to hit the balls
	 */
	private static void loadKiyModel() {
		try {
			kiyFigure = new Figure("/kiy.mbac");
			kiyFigure.setTexture(tableTexture);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a certain type of texture into the table model that represents the style of the table
	 * 
	 * @param tex the number of the texture ("/table&kiy'n'.bmp") to load into the table model
	 */
	public static void loadTableTexture(int tex) {
		try {
			// The new texture is loaded before the old one is dropped. The gc call afterwards
			// reclaims the old table texture.
			tableTexture = new Texture("/table&kiy" + tex + ".bmp", true);
			System.gc();
			tableFigure.setTexture(tableTexture);
			frameFigure.setTexture(tableTexture);
			kiyFigure.setTexture(tableTexture);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * creates the transforms, layouts, models, effects and textures used for
	 * rendering; does nothing once initialized
	 */
	public final void init() {
		if (initialized) {
			return;
		}
		for (int i = 0; i < 17; i++) {
			ballTransforms[i] = new AffineTrans();
			ballTransforms[i].setIdentity();
			if (i < 16) {
				// All 88, 110 centres are half of the 176x220 canvas.
				shadowLayouts[i] = new FigureLayout(shadowTrans, 1, 1, 88, 110);
				shadowLayouts[i].setPerspective(1, 32767, 500);
			}
		}
		for (int i = 0; i < 17; i++) {
			loadBallModel(i);
			ballLayouts[i] = new FigureLayout(ballTrans, 1, 1, 88, 110);
			ballLayouts[i].setPerspective(1, 32767, 500);
			ballStyle[i] = 1;
		}
		for (int i = 0; i < 8; i++) {
			loadPointerModel(i);
			pointerLayouts[i] = new FigureLayout(pointerTrans, 1, 1, 88, 110);
			pointerLayouts[i].setPerspective(1, 32767, 500);
		}
		// ballTrans is created after the ball layouts were built above.
		ballTrans = new AffineTrans();
		ballTrans.setIdentity();
		loadTableModels();
		loadKiyModel();

		tableTrans = new AffineTrans();
		tableTrans.setIdentity();

		tableLayout = new FigureLayout(tableTrans, 1, 1, 88, 110);
		tableLayout.setPerspective(1, 32767, 500);

		// Table, frame and symbol layouts all take tableTrans as their starting transform.
		frameLayout = new FigureLayout(tableTrans, 1, 1, 88, 110);
		frameLayout.setPerspective(1, 32767, 500);

		symbolTrans = new AffineTrans(); 
		symbolLayout = new FigureLayout(tableTrans, 1, 1, 88, 110);
		symbolLayout.setPerspective(1, 32767, 500);

		kiyLayout = new FigureLayout(kiyTrans, 1, 1, 88, 110);
		kiyLayout.setPerspective(1, 32767, 500);

		spareTrans.setIdentity();

		eff3d_1.setLight(ballLight);
		eff3d_1.setShadingType(0); // 0 is flat shading
		eff3d_1.setSemiTransparentEnabled(true);
		eff3d_1.setTransparency(true);

		eff3d_2.setLight(shadowLight);
		eff3d_2.setShadingType(0); //0 is flat shading
		eff3d_2.setSemiTransparentEnabled(true);
		eff3d_2.setTransparency(true);

		eff3d_3.setLight(pointerLight);
		eff3d_3.setShadingType(0);
		eff3d_3.setSemiTransparentEnabled(true);
		eff3d_3.setTransparency(true);

		try { 
			if (symbolTexture == null) {
				symbolTexture = new Texture("/symbols.bmp", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cameraActive = false;
		initialized = true;
	}

	/**
	 * Selects the texture pattern of a ball model
	 * 
	 * @param ball the index of the ball to set the texture pattern of
	 * @param t the pattern group of the ball (0 or 1)
	 * @param index the number of the ball; 8 always uses pattern 2
	 */
	public static void setBallPattern(int ball, int t, int index) {
		switch (t) {
		case 0:
			if (index == 8) {
				ballFigures[ball].setPattern(2);
			} else {
				// In group 0, ball index i selects bit 16 - i: index 1 gives bit 15. In group 1 it
				// selects bit 1 + i: index 1 gives bit 2. Ball 8 uses pattern 2 in both groups.
				ballFigures[ball].setPattern(1 << (8 + (8 - index)));
			}
			break;

		case 1:
			if (index == 8) {
				ballFigures[ball].setPattern(2);
			} else {
				ballFigures[ball].setPattern(1 << (1 + index));
			}
			break;
		}
	}

	/**
	 * maps a value linearly from an input range to an output range
	 * @param m the input value
	 * @param n the lowest input value
	 * @param h the maximum input value
	 * @param j the lowest output value
	 * @param k the highest output value
	 * @return the mapped value
	 */
	private static int interpolate(int m, int n, int h, int j, int k) {
		// Maps n..h onto j..k with integer maths. The table x range 640..11392 maps to -47..47, so
		// 6016 gives 0. A reversed output (106..-106) flips the axis. h must differ from n.
		return j + (k - j) * (m - n) / (h - n);
	}

	/**
	 * starts a camera animation towards the given angle and tilt
	 * 
	 * @param angle2 the target camera angle
	 * @param angle1 the target camera tilt
	 */
	public final void onHit(int angle2, int angle1) {
		Controller.instance.cameraAnimStart = System.currentTimeMillis();
		setTilt(angle1, true);
		setAnimTarget(angle2);
		cameraActive = true;
	}
	

	/**
	 * gives a corresponding camera offset to the respected value @param 
	 * 
	 * @param m the value to determine the camera offset to set
	 */
	private void setCameraPreset(int m) {
		switch (m) {
		case 0:		
			camOffsetX = -50;
			camOffsetY = 107;
			cameraYaw = 135;
			break;
		case 1:
			camOffsetX = -50;
			camOffsetY = 0;
			cameraYaw = 90;
			break;
		case 2:
			camOffsetX = -50;
			camOffsetY = -107;
			cameraYaw = 45;
			break;
		case 3:
			camOffsetX = 50;
			camOffsetY = 107;
			cameraYaw = 225;
			break;
		case 4:
			camOffsetX = 50;
			camOffsetY = 0;
			cameraYaw = 270;
			break;
		case 5:
			camOffsetX = 50;
			camOffsetY = -107;
			cameraYaw = 315;
		}
	}

	/**
	 * Update position data of all visible balls and the camera offsets
	 */
	private void updateBallPhysics() {

		if (Controller.instance.state == 8) {
			return;
		}
		try {
			int state = Controller.instance.state;
			switch (state) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 10:
			case 11:
				// **** CUEBALL ****
				if (state == 5) {
					yaw = 0;
					Controller.instance.aimAngle = 0;
					Controller.instance.resetAim();
				}
				prevBallX[0] = ballX[0];
				prevBallY[0] = ballY[0];

				// The physics position is mapped into table model units: 640..11392 becomes
				// -47..47, and 640..21504 becomes 106..-106 with y flipped.
				ballX[0] = interpolate((int) Controller.instance.balls[0].x,
						640,
						11392, -47, 47); // Corrects the axis
				ballY[0] = interpolate((int) Controller.instance.balls[0].y,
						640,
						21504, 106, -106); // Corrects the axis

				// While pocketed, the ball is pinned to its pocket's coordinates, and bounceFrames
				// counts up to sink it. After more than 3 frames the animation ends.
				if (ballMoving[0]) { // turned on in setBallAnim
					bounceFrames[0]++;
					switch (animPattern[0]) {
					case 0:
						ballX[0] = -50;
						ballY[0] = 107;
						break;
					case 1:
						ballX[0] = -50;
						ballY[0] = 0;
						break;
					case 2:
						ballX[0] = -50;
						ballY[0] = -107;
						break;
					case 3:
						ballX[0] = 50;
						ballY[0] = 107;
						break;
					case 4:
						ballX[0] = 50;
						ballY[0] = 0;
						break;
					case 5:
						ballX[0] = 50;
						ballY[0] = -107;
						break;
					}
				}
				if (bounceFrames[0] > 3) { 
					ballMoving[0] = false;
					bounceFrames[0] = 0;
				}
				// A cue ball still in play never sinks, even if an animation was started.
				if (Controller.instance.balls[0].active) {
					bounceFrames[0] = 0;
				} 
				if (state == 1 || state == 5
						|| state == 4 || state == 10
						|| state == -1) {
					// For one second the camera glides between overhead and behind the cue ball.
					// At 500 ms in the non-1 mode, the rise is 15 and the offset is half of the
					// ball position.
					if (cameraActive && System.currentTimeMillis() <= (Controller.instance.cameraAnimStart + 1000)) {
						int elapsed = (int) (System.currentTimeMillis() - Controller.instance.cameraAnimStart);
						if (cameraMode == 1) {
							cameraRise = 30 - 30 * elapsed/1000;
							camOffsetX = ballX[0] - ballX[0] * elapsed/1000;
							camOffsetY = ballY[0] - ballY[0] * elapsed/1000;
							camOffsetZ = 7 - 7 * elapsed / 1000;
						} else {
							cameraRise = 30 * elapsed / 1000;
							camOffsetX = ballX[0] * elapsed / 1000;
							camOffsetY = ballY[0] * elapsed / 1000;
							camOffsetZ = 7 * elapsed / 1000;
						}
					} else {
						if (cameraMode == 1) {
							cameraRise = 0;
							camOffsetX = 0;
							camOffsetY = 0;
							camOffsetZ = 0;
						} else {
							cameraRise = 30;
							camOffsetX = ballX[0];
							camOffsetY = ballY[0];
							camOffsetZ = 7;
						}
					}
				}
				
				
				if (state == 1) {
					pointerVisible = true;
				} else {
					pointerVisible = false;
				}
				
				// **** REST ****
				for (int i = 1; i < 16; i++) {
					if (Controller.instance.balls[i].active) {
						prevBallX[i] = ballX[i];
						prevBallY[i] = ballY[i];

						ballX[i] = interpolate((int) Controller.instance.balls[i].x,
								640,
								11392, -47, 47);
						ballY[i] = interpolate((int) Controller.instance.balls[i].y,
								640,
								21504, 106, -106); // Corrects the axis
						bounceFrames[i] = 0;
					} else if (ballMoving[i]) {
						bounceFrames[i]++;
						switch (animPattern[i]) {
						case 0:
							ballX[i] = -50;
							ballY[i] = 107;
							break;
						case 1:
							ballX[i] = -50;
							ballY[i] = 0;
							break;
						case 2:
							ballX[i] = -50;
							ballY[i] = -107;
							break;
						case 3:
							ballX[i] = 50;
							ballY[i] = 107;
							break;
						case 4:
							ballX[i] = 50;
							ballY[i] = 0;
							break;
						case 5:
							ballX[i] = 50;
							ballY[i] = -107;
							break;
						}
					}

					if (bounceFrames[i] > 3) { // animation frames for a pocketed ball
						ballMoving[i] = false;
						bounceFrames[i] = 0;
					}
				}
				// Modes 2 to 7 map onto pocket presets 0 to 5, each with a fixed rise of 20.
				if (cameraMode > 1) {
					setCameraPreset(cameraMode - 2);
					cameraRise = 20;
				}
				break;
			default:
				break;
			}
			// **** EXTRA BALL ****
			if (state == 7 || Controller.USE_AI_INPUTS && state == -1) {
				ballX[16] = interpolate((int) Controller.instance.balls[Controller.selectedBall].x,
						640,
						11392, -47, 47);
				ballY[16] = interpolate((int) Controller.instance.balls[Controller.selectedBall].y,
						640,
						21504, 106, -106);
				ballVisible[16] = true;
			} else if (state == 6 || Controller.USE_AI_INPUTS && state == 10) {
				// These positions are close to the pocket presets, but the side pockets use 56
				// instead of 50.
				switch (Controller.selectedPocket) {
				case 0:
					ballX[16] = -50;
					ballY[16] = 107;
					break;
				case 1:
					ballX[16] = -56;
					ballY[16] = 0;
					break;
				case 2:
					ballX[16] = -50;
					ballY[16] = -107;
					break;
				case 3:
					ballX[16] = 50;
					ballY[16] = 107;
					break;
				case 4:
					ballX[16] = 56;
					ballY[16] = 0;
					break;
				case 5:
					ballX[16] = 50;
					ballY[16] = -107;
					break;
				default:
					break;
				}
				ballVisible[16] = true;
			} else {
				ballVisible[16] = false;
			}
			for (int i = 0; i < 16; i++) {
				ballVisible[i] = Controller.instance.balls[i].active;

				// While the extra ball stands in for the selected ball, the real one is hidden so
				// it is not drawn twice.
				if (i == Controller.selectedBall && (state == 7 || Controller.USE_AI_INPUTS && state == -1)) {
					ballVisible[i] = false;
				}
				if (!Controller.instance.balls[i].active) {
					ballVisible[i] = ballMoving[i];
				}
				if (Controller.showSymbols) {
					if (i != 0) {
						updatePrimitive(i); // cueball doesnt use primitive
					}
				} else {
					primitivesVisible = false;
				}
				if (Controller.instance.messageState > 5 && Controller.instance.messageState < 10) {
					if (Controller.instance.balls[i].pocketId != -1) {
						ballVisible[i] = false;
					}
				}
				// Active balls are always shown. This final rule overrides the message-state
				// hiding above.
				if (Controller.instance.balls[i].active) {
					ballVisible[i] = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fills the symbol sprite rectangle of a ball
	private void updatePrimitive(int i) {
		if (Controller.instance.state == 1 || Controller.instance.state == 7
				|| Controller.instance.state == 6 || Controller.instance.state == 5) {
			primitivesVisible = true;
		} else {
			primitivesVisible = false;
			return;
		}
		int type = 0;
		switch (Controller.currentPlayer) {
		case 0:
			// Group 125 marks balls 1..7 and group 126 marks balls 9..15. Ball 8 always gets
			// column 0 under either group.
			if (Controller.instance.player1Group == 125) {
				if (i < 8) {
					type = 16;
				} else {
					type = 0;
				}
			} else if (Controller.instance.player1Group == 126) {
				if (i > 8) {
					type = 16;
				} else {
					type = 0;
				}
			} else {
				type = 0;
			}
			break;

		case 1:
			if (Controller.instance.player2Group == 125) {
				if (i < 8) {
					type = 16;
				} else {
					type = 0;
				}
			} else if (Controller.instance.player2Group == 126) {
				if (i > 8) {
					type = 16;
				} else {
					type = 0;
				}
			} else {
				type = 0;
			}
			break;

		default:
			type = 16;
			while (true) {
				try {
					if (i >= 16 || !Controller.instance.balls[0].active) {
						break;
					}
				} catch (NullPointerException e) {
					break;
				}
				i++;
			}
			break;
		}
		// Outside game type 11, and in simple mode, every symbol uses column 16 and is shown,
		// overriding the choice above.
		if (Controller.gameMode != 11) {
			type = 16;
			primitivesVisible = true;
		}
		if (Controller.simpleMode) {
			type = 16;
			primitivesVisible = true;
		}
		// Each ball owns 8 ints of symbolRects. The texture row is 16 * (i - 1), so ball 1 reads
		// rows 0..16. type picks column 0 or 16 within a 16 pixel cell.
		symbolRects[i * 8 + 0] = 16;
		symbolRects[i * 8 + 1] = 16;
		symbolRects[i * 8 + 2] = 0;
		symbolRects[i * 8 + 3] = 16 * (i - 1);
		symbolRects[i * 8 + 4] = type; // 0 16
		symbolRects[i * 8 + 5] = 16 * (i - 1) + 16;
		symbolRects[i * 8 + 6] = type + 16; // 16 32
		symbolRects[i * 8 + 7] = 0;
	}

	/**
	 * resets the camera back to original position values
	 * 
	 * @param b not used; the tilt is reset to 130 either way
	 */
	public final void resetCamera(boolean b) {
		Controller.instance.aimAngle = 0;
		if (!b) {
			tiltAngle = 130;
		} else {
			tiltAngle = 130;
		}
		switchCamera(0);
	}

	/**
	 * sets animation values for the camera depending on the mode the camera is
	 * in
	 * 
	 * @param mode represents the camera view mode, 0 being the
	 *            overhead view
	 */
	public final void switchCamera(int mode) {
		System.out.println("cameraSwitched to " + mode);
		cameraMode = mode;
		switch (mode) {
		case 0:
			break;
		case 1:
			cameraRise = 0;
			camOffsetX = 0;
			camOffsetY = 0;
			camOffsetZ = 0;
			break;
		default:
			setCameraPreset(cameraMode - 2);
			break;
		}
	}

	/**
	 * updates the current frame rate
	 */
	private void updateFps() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastFrameTime;
		if (elapsed > 1000l) { // after 1 second
			// Frames are scaled to a per-second rate. For example, 31 frames over 1050 ms gives
			// 29. The result is clamped to at least 1.
			fps = (int) (frameCount * 1000 / elapsed);
			fps = fps == 0 ? 1 : fps;
			frameCount = 1;
			lastFrameTime = now; // set new time to start counting from
		} else {
			frameCount++;
		}
	}

	/**
	 * renders the table, its frame, the balls with their shadows, the symbols,
	 * the pointers and the cue
	 * 
	 */
	public final void render() {
		try {
			updateFps();
			// The clip is reset to the full 176x220 area each frame so the black clear below
			// covers the whole canvas, whatever clip an earlier caller left behind.
			canvasGraphics.setClip(0, 0, 176, 220);
			canvasGraphics.setColor(0);
			canvasGraphics.fillRect(0, 0, 176, 220);
			// ****
			readAimYaw();
			if (cameraActive && !Controller.freeCamera) {
				if (System.currentTimeMillis() <= (Controller.instance.cameraAnimStart + 1000)) {
					int elapsed = (int) (System.currentTimeMillis() - Controller.instance.cameraAnimStart);
					if (Controller.instance.state == 1) {
						targetTilt = 90;
					}
					// linear interpolation over one second
					int interpolatedAngle = animStartAngle + (targetAngle
							- animStartAngle)
							* elapsed
							/ 1000;
					int interpolatedTilt = animStartTilt + (targetTilt
								- animStartTilt) * elapsed / 1000;
					animYaw = interpolatedAngle;
					animTilt = interpolatedTilt;
					baseAngle = animYaw;
					tiltAngle = animTilt;
					if (yawPending) {
						// When the target is past 180 and the start is 0, the start is moved to
						// 360 so the yaw sweeps the short way. For example, 0 to 315 becomes 360
						// to 315, a 45 degree turn instead of 315.
						if (targetYaw > 180 && prevYaw == 0) {
							prevYaw = 360;
						}
						yaw = prevYaw + (targetYaw - prevYaw) * elapsed / 1000;
					}
				} else {
					yawPending = false;
					baseAngle = targetAngle;
					yaw = targetYaw;
					tiltAngle = targetTilt;
					cameraActive = false;
					if (Controller.instance.showCue && Controller.instance.state != 10 && Controller.instance.state != -1) {
						setSwipe(1, 100);
					}
				}
			}
			// ****
			updateBallPhysics();
			Graphics3D g3d = renderer3D;
			g3d.bind(canvasGraphics);
			updateTableTransform();
			if (!animating) {
				g3d.renderFigure(tableFigure, 0, 0, tableLayout,
						eff3d_2);
				g3d.flush();
				g3d.renderFigure(frameFigure, 0, 0, tableLayout, eff3d_2);
				g3d.flush();

				// **** SHADOWS ****
				for (int i = 0; i < 16; i++) {
					if (ballVisible[i]) {
						updateShadowTransform(i);
						if (!ballMoving[i]) { // no shadow while the ball is being pocketed
							g3d.renderFigure(shadowFigures[i], 0, 0,
									shadowLayouts[i], eff3d_1);
						}
					}
				}
				g3d.flush();
				// **** BALLS ****
				for (int i = 0; i < 16; i++) {
					updateBallTransform(i);
					if (ballVisible[i]) {
						g3d.renderFigure(ballFigures[i], 0, 0,
								ballLayouts[i], eff3d_1);
					}
					updatePrimitiveBall(i);
				}
				g3d.flush();
				// **** ANIMATING ****
			} else {
				// **** MOVING BALLS, drawn below the table ****
				for (int i = 0; i < 16; i++) {
					updateBallTransform(i);
					if (ballVisible[i] && ballMoving[i] && Controller.instance.state != 8) {
						g3d.renderFigure(ballFigures[i], 0, 0,
								ballLayouts[i], eff3d_1);
					}
				}
				g3d.renderFigure(tableFigure, 0, 0, tableLayout, eff3d_2);
				g3d.flush();
				g3d.renderFigure(frameFigure, 0, 0, tableLayout, eff3d_2);
				g3d.flush();

				// ****SHADOWS****
				for (int i = 0; i < 16; i++) {
					if (ballVisible[i]) {
						updateShadowTransform(i);
						if (!ballMoving[i]) {
							// During the pocket animation only balls still in play get a shadow.
							// Inactive balls that are still shown have none.
							if (Controller.instance.balls[i].active) {
								g3d.renderFigure(shadowFigures[i], 0, 0,
										shadowLayouts[i], eff3d_1);
							}
						}
					}
				}
				g3d.flush();
				// **** BALLS ****
				for (int i = 0; i < 16; i++) {
					updateBallTransform(i);
					if (ballVisible[i]) {
						if (!ballMoving[i]) {
							g3d.renderFigure(ballFigures[i], 0, 0,
									ballLayouts[i], eff3d_1);
						}
					}
				}
				g3d.flush();
			}
			// Ball 16 is drawn last and outside both branches, so the extra ball shows on top in
			// either mode. It has no shadow, because the shadow arrays hold only 16 entries.
			if (ballVisible[16]) {
				updateBallTransform(16);
				g3d.renderFigure(ballFigures[16], 0, 0, ballLayouts[16],
						eff3d_1);
			}
			updateSymbolTransform();
			if (primitivesVisible) {
				// All 16 symbol sprites go out in one call, using the per-ball entries filled by
				// updatePrimitive and updatePrimitiveBall.
				g3d.renderPrimitives(symbolTexture, 0, 0, symbolLayout,
						eff3d_1, 83898384, 16, symbolPoints, symbolScales,
						symbolRects, symbolTypes);
			}
			g3d.flush();
			// **** POINTERS ****
			for (int i = 0; i < 8; i++) {
				updatePointerTransform(i);
				if (pointerVisible) {
					g3d.renderFigure(pointerFigures[i], 0, 0,
							pointerLayouts[i], eff3d_3);
				}
			}
			// ****
			g3d.flush();
			if (shouldShowKiy()) {
				updateKiyTransform();
				g3d.renderFigure(kiyFigure, 0, 0, kiyLayout, eff3d_1);
			}
			g3d.flush();
			g3d.release(canvasGraphics);
			canvasGraphics.setColor(0xff0000);
		} catch (Exception e) {
			e.printStackTrace();
			// a frame that failed while bound releases the renderer, so the next frame can bind it
			renderer3D.release(canvasGraphics);
		}
	}

	/**
	 * decides whether the cue is drawn
	 * 
	 * @return true if the cue should be rendered
	 */
	private static boolean shouldShowKiy() {
		switch (Controller.instance.state) {
		case 1:
		case 4:
		case 3:
		case 2:
		case 10:
		case -1:
			return !Controller.freeCamera;
		}
		return (Controller.instance.showCue && !Controller.freeCamera);
	}

	/**
	 * finds the quadrant of the aim position
	 * 
	 * @param d the x-axis coordinate of the aim
	 * @param e the y-axis coordinate of the aim
	 * @return the quadrant from 1 to 4
	 */
	private int quadrantOf(int d, int e) {
		// sectorSize is refreshed here because simpleMode can change after construction: 7 in
		// simple mode, 11 otherwise.
		sectorSize = Controller.simpleMode ? 7 : 11;
		int res = 1;
		// The tests overlap on zero, and later matches win. For example, d = 0 with e = 0 ends in
		// quadrant 4. Values outside every range fall back to quadrant 1.
		if (d >= -(sectorSize + 2) && d < 0 && e <= 0) {
			res = 1;
		}
		if (d >= 0 && d < sectorSize + 2 && e <= 0) {
			res = 2;
		}
		if (d <= sectorSize + 2 && d > 0 && e >= 0) {
			res = 3;
		}
		if (d <= 0 && d > -(sectorSize + 2) && e >= 0)
			res = 4;
		return res;
	}

	/**
	 * computes the cue angle from the aim position
	 * 
	 * @return the cue angle in degrees
	 */
	private int computeAimAngle() {
		int angle = 0;
		// Aim coordinates are reduced by 20 before the quadrant test, so only whole steps of 20
		// change the angle.
		int d = (int) Controller.instance.aimX / 20;
		int e = (int) Controller.instance.aimY / 20;
		int quadrant = quadrantOf(d, e);

		switch (quadrant) {
		case 1:
			// With sectorSize 11, d = -11 gives 90 - 90 = 0, and d = -5 gives 90 - 40 = 50. Each
			// quadrant adds its own 90 degree base.
			angle = 90 - MathUtil.abs(d * 90 / sectorSize);
			break;

		case 2:
			angle = 90 + MathUtil.abs(d * 90 / sectorSize); 
			break;

		case 3:
			angle = 180 + (90 - MathUtil.abs(d * 90 / sectorSize));
			break;

		case 4:
			angle = 270 + MathUtil.abs(d * 90 / sectorSize);
			break;
		}
		return angle;
	}

	/**
	 * determines how much to ROTATE the kiy.
	 */
	private void applyAimRotation() {
		AffineTrans transform = new AffineTrans();
		int angle;
		if (Controller.instance.state == -1 || Controller.instance.state == 10) {
			angle = computeAimAngle();
		} else {
			angle = Controller.instance.aimAngle;
		}
		transform.setIdentity();
		transform.rotationZ(degreesToFixed(angle));
		kiyTrans.mul(transform);
	}

	/**
	 * updates the position and rotation of the cue model
	 */
	private void updateKiyTransform() {
		if (Controller.instance.state == 8) {
			return;
		}
		int offset = 0;
		kiyTrans.setIdentity();
		kiyTrans.mul(tableTrans);

		AffineTrans transform = new AffineTrans();
		transform.setIdentity();

		if (swipePending) {
			if (swipeDirection == -1) {
				// compute swipe UP offset only when in power mode
				if (Controller.instance.state == 3) {
					// The pull-back grows with the power spent. A difference of 100 gives 100 * 3
					// / 30 = 10 units, and a negative difference is clamped to 0.
					int pS = Controller.instance.powerBase - Controller.instance.powerLevel;
					kiyOffset = Math.max(0, pS * 3 / 30);
				}
				offset = kiyOffset;
			}
			if (swipeDirection == 1) {
				// swipe down
				kiyOffset = 0;
				offset = kiyOffset;
				swipePending = false;
			}
		}
		if (Controller.instance.state == 10) {
			kiyOffset = 20;
			offset = kiyOffset;
		}
		if (Controller.instance.state == -1) {
			kiyOffset = 0;
			offset = kiyOffset;
		}
		// The cue is placed at the cue ball, then rotated there by applyAimRotation. The order
		// matters: rotating first would swing the cue around the table origin.
		transform.m03 = ballX[0];
		transform.m13 = ballY[0];
		kiyTrans.mul(transform);

		applyAimRotation();
		transform.setIdentity();
		// distance between cue tip and ball
		transform.m13 = 4 - offset;
		kiyTrans.mul(transform);
		kiyLayout.setAffineTrans(kiyTrans);

	}

	/**
	 * updates the symbol position for the 2D version of the table
	 */
	private static void updateSymbolTransform() {
		if (Controller.instance.state == 8) {
			return;
		}
		symbolTrans.setIdentity();
		AffineTrans transform = new AffineTrans();
		transform.setIdentity();
		symbolTrans.mul(tableTrans);
		transform.m23 = 20;
		symbolTrans.mul(transform);
		symbolLayout.setAffineTrans(symbolTrans);
	}

	/**
	 * updates the position of the table model
	 */
	private void updateTableTransform() {
		if (Controller.instance.state == 8 || Controller.instance.state == 9) {
			return;
		}
		tableTrans.setIdentity();
		int cT;
		if (Controller.freeCamera) {
			// The free camera uses a fixed depth of 50 instead of the animated tilt.
			cT = 50;
		} else {
			cT = tiltAngle;
		}
		AffineTrans transform = new AffineTrans();
		transform.setIdentity();

		// The table is pushed back by cameraRise and tilt in tenths. For example, a tilt of 130
		// gives a z translation of 1300.
		transform.m13 = cameraRise * 10;
		transform.m23 = cT * 10;
		
		tableTrans.mul(transform);
		setScale();
		applyCameraTransform();
		tableLayout.setAffineTrans(tableTrans);
	}

	/**
	 * copies the aim angle into the camera yaw unless the state keeps it
	 */
	private void readAimYaw() {
		if (Controller.instance.state != 0 && Controller.instance.state != 4 && Controller.instance.state != 9) {
			yaw = Controller.instance.aimAngle;
		}
	}

	/**
	 * rotates and positions the table for the camera
	 */
	private void applyCameraTransform() {
		AffineTrans transform = new AffineTrans();

		int yawAngle;
		if (Controller.freeCamera) {
			yawAngle = cameraYaw - yawOffset;
		} else {
			yawAngle = -yaw;
		}
		int tilt;
		if (Controller.freeCamera) {
			tilt = tiltOffset;
		} else {
			tilt = baseAngle;
		}
		int zOffset = -camOffsetZ;
		transform.setIdentity();
		// The tilt is applied first, then the yaw, then the camera offset. Reordering these
		// multiplies changes where the camera orbits.
		transform.rotationX(degreesToFixed(90 + tilt));
		tableTrans.mul(transform);
		transform.setIdentity();
		transform.rotationZ(degreesToFixed(yawAngle));
		tableTrans.mul(transform);
		transform.setIdentity();
		transform.m03 = -camOffsetX; // corrects the axis
		transform.m13 = -camOffsetY;
		transform.m23 = -zOffset;
		tableTrans.mul(transform);
	}

	/**
	 * positions, scales and rotates a ball model on the table
	 * 
	 * @param ball the index of the ball to change the position of
	 */
	private void updateBallTransform(int ball) {
		ballTrans.setIdentity();
		AffineTrans transform = new AffineTrans();
		transform.setIdentity();
		ballTrans.mul(tableTrans);
		transform.m03 = ballX[ball]; 
		transform.m13 = ballY[ball];
		if (Controller.instance.state != 8) {
			// The ball lifts 7 units above the cloth and sinks 10 units per pocket frame: frame 3
			// gives -23. In state 8 the sink is 15 times faster.
			transform.m23 = bounceFrames[ball] * -10 + 7;
		} else {
			transform.m23 = bounceFrames[ball] * -10 * 15 + 7;
		}
		// Fixed-point scale: 11 * 4096 / 10 = 4505 (1.1x) for table balls, and 13 * 4096 / 10 =
		// 5324 (1.3x) for the extra ball 16.
		transform.m00 = (ball == 16 ? 13 : 11) * 4096 / 10;
		transform.m11 = (ball == 16 ? 13 : 11) * 4096 / 10;
		transform.m22 = (ball == 16 ? 13 : 11) * 4096 / 10;
		ballTrans.mul(transform);
		updateBallOrientation(ball);
		ballLayouts[ball].setAffineTrans(ballTrans);
	}

	/**
	 * positions the shadow model under the ball model
	 * 
	 * @param l the index of the ball to change the shadow position
	 */
	private void updateShadowTransform(int l) {
		shadowTrans.setIdentity();
		shadowTrans.mul(tableTrans);
		AffineTrans transform = new AffineTrans();
		transform.setIdentity();
		transform.setIdentity();
		transform.m03 = ballX[l];
		transform.m13 = ballY[l];
		// The shadow sits at height 2, just under the ball's 7, and sinks with it during the
		// pocket animation.
		transform.m23 = bounceFrames[l] * -10 + 2;
		// 4505 matches the 1.1x scale of a normal ball, so the shadow is the same size as its
		// ball.
		transform.m00 = 4505;
		transform.m11 = 4505;
		transform.m22 = 4505;
		shadowTrans.mul(transform);
		shadowLayouts[l].setAffineTrans(shadowTrans);
	}

	/**
	 * positions a pointer model in front of the cue ball along the aim angle
	 * 
	 * @param index the index of the pointer model to change the position of
	 */
	private void updatePointerTransform(int index) {
		pointerTrans.setIdentity();
		AffineTrans transform = new AffineTrans();
		transform.setIdentity();
		pointerTrans.mul(tableTrans);
		transform.setIdentity();
		transform.m03 = ballX[0];
		transform.m13 = ballY[0];
		pointerTrans.mul(transform);
		transform.setIdentity();
		transform.rotationZ(degreesToFixed(Controller.instance.aimAngle));
		pointerTrans.mul(transform);
		transform.setIdentity();
		// Translate to the cue ball, rotate, then translate back. This rotates the pointer about
		// the cue ball centre instead of the table origin.
		transform.m03 = -ballX[0];
		transform.m13 = -ballY[0];
		pointerTrans.mul(transform);
		transform.setIdentity();
		transform.m03 = ballX[0];
		// Each pointer sits 12 units further along the aim line: index 0 at 12, and index 7 at 96.
		transform.m13 = ballY[0] + 12 * (index + 1);
		pointerTrans.mul(transform);
		transform.setIdentity();
		// The identity scale of 4096 divided by pointerScale (6) gives 682, about one sixth size.
		transform.m00 /= pointerScale;
		transform.m11 /= pointerScale;
		transform.m22 /= pointerScale;
		pointerTrans.mul(transform);
		pointerLayouts[index].setAffineTrans(pointerTrans);
	}

	/**
	 * sets the target camera angle and remembers the current one as start
	 * 
	 * @param d the target camera angle
	 */
	private void setAnimTarget(int d) {
		// The current base angle becomes the start of the one-second blend in render.
		animCurrentAngle = animStartAngle = baseAngle;
		if (!cameraActive) {
			animCurrentAngle = animStartAngle;
		}
		targetAngle = d;
	}

	/**
	 * converts degrees to the fixed point angle unit (4096 per turn)
	 * 
	 * @param m the degree of rotation
	 * @return the angle in fixed point units
	 */
	private static int degreesToFixed(int m) {
		// A full turn is 4096 units. For example, 90 degrees gives 90 * 4096 / 360 = 1024. Integer
		// division truncates: 1 degree gives 11.
		return m * 4096 / 360;
	}

	/**
	 * applies the fixed table scale
	 */
	private static void setScale() {
		// A scale of 5.0 in 4096-based fixed point (5 * 4096 = 20480). It overwrites the diagonal
		// after the camera translation was multiplied in and before the rotations are applied.
		tableTrans.m00 = 20480;
		tableTrans.m11 = 20480;
		tableTrans.m22 = 20480;
	}

	/**
	 * sets the camera tilt, either at once or as an animation target
	 * 
	 * @param b the camera tilt
	 * @param b2 true to animate towards the tilt
	 */
	public final void setTilt(int b, boolean b2) {
		// Calling this with false also stops any camera animation in progress.
		cameraActive = b2;
		if (b2) {
			animStartTilt = tiltAngle;
			targetTilt = b;
		} else {
			tiltAngle = b;
		}
	}

	/**
	 * starts moving the cue away from or back to the ball
	 * 
	 * @param d the swipe direction, -1 or 1
	 * @param m not used
	 */
	public final void setSwipe(int d, int m) {
		swipeDirection = d;
		swipePending = true;
	}

	/**
	 * sets a new camera yaw and prepares the yaw animation
	 * 
	 * @param d the target yaw in degrees
	 */
	public final void setYaw(int d) {
		// Wrap handling for the yaw animation. When going from 270 to 0, the target becomes 360,
		// so the sweep runs 270 to 360 forward instead of back through 180. When going from 0 to
		// 315, the start becomes 360 for the same reason.
		prevYaw = yaw;
		targetYaw = d;
		yawPending = true;
		// The yaw is set to its end value at once. render then re-interpolates it from prevYaw
		// while yawPending is set.
		yaw = d;
		if (targetYaw == 0) {
			if (prevYaw > 180) {
				targetYaw = 360;
			}
		}
		if (targetYaw > 180) {
			if (prevYaw == 0) {
				prevYaw = 360;
			}
		}
	}

	/**
	 * rolls a ball model according to its position on the table
	 */
	private void updateBallOrientation(int a) {
		// Shifting by the table half sizes makes both distances non-negative: x runs 0..94 and y
		// runs 0..212 across the cloth.
		int dXT = ballX[a] + 47;
		int dYT = ballY[a] + 106;
		// One full turn for every 30 units travelled. For example, dYT = 15 gives 15 * 360 / 30 =
		// 180 degrees.
		spinUp = dYT * 360 / 30;
		spinSide = dXT * 360 / 30;
		AffineTrans t = new AffineTrans(), inverseSpot = new AffineTrans();
		t.setIdentity();
		ballTransforms[a].setIdentity();
		// Upright balls, and all balls in simple mode, get a fixed tilt instead of a roll. The
		// extra ball (16) is tilted -110 degrees, the others -25.
		if (ballUpright[a] || Controller.simpleMode) {
			// fixed tilt instead of rolling
			ballTransforms[a].setIdentity();
			inverseSpot.setIdentity();
			if (a == 16) {
				inverseSpot.rotationX(degreesToFixed(-110));
			} else {
				inverseSpot.rotationX(degreesToFixed(-25));
			}
			ballTransforms[a].mul(inverseSpot);
		} else {
			// The roll axes come from the ball's own matrix. That matrix was reset to identity
			// just above, so they equal the x and y axes.
			upAxis = ballTransforms[a].transform(xAxis);
			sideAxis = ballTransforms[a].transform(yAxis);
			upAxis.unit();
			sideAxis.unit();
			t.setIdentity();
			t.rotationV(upAxis, 0 - degreesToFixed(spinUp));
			ballTransforms[a].mul(t);
			t.setIdentity();
			t.rotationV(sideAxis, degreesToFixed(spinSide));
			ballTransforms[a].mul(t);
		}
		// Ball rotation is multiplied on after the position and scale, so the ball spins about its
		// own centre rather than the table origin.
		ballTrans.mul(ballTransforms[a]);
	}

	// Writes the 2D symbol position of a ball; hidden balls go off screen
	private void updatePrimitiveBall(int ball) {
		int x = ballX[ball];
		int y = ballY[ball];
		if (!ballVisible[ball] || !Controller.showSymbols || !Controller.instance.balls[ball].active) {
			// Hidden balls are moved to -1000,-1000 so their symbol falls outside the view. They
			// keep their slot in the shared batch.
			x = -1000;
			y = -1000;
		}
		symbolPoints[ball * 3 + 0] = x;
		symbolPoints[ball * 3 + 1] = y;
		symbolPoints[ball * 3 + 2] = 0;
		// 4096 is a 1.0 scale in fixed point.
		symbolScales[ball * 3 + 0] = 4096;
		symbolScales[ball * 3 + 1] = 4096;
		symbolScales[ball * 3 + 2] = 4096;
		symbolColors[ball] = 0xffffff;
	}

	public final void reset() {
		resetCamera(false);
		yaw = 0;
		prevYaw = 0;
		targetYaw = 0;
		swipePending = false;
		for (int i = 0; i < 16; i++) {
			ballMoving[i] = false;
			bounceFrames[i] = 0;
		}
		for (int k = 0; k < 17; k++) {
			ballTransforms[k].setIdentity();
		}
	}

	/**
	 * starts the pocket animation of a ball
	 * 
	 * @param b the pocket the ball moves to
	 * @param ball the index of the ball
	 */
	public final void setBallAnim(int b, int ball) {
		animPattern[ball] = b;
		ballMoving[ball] = true;
	}

	/**
	 * checks if any of the balls are moving
	 */
	public final void checkAnimating() {
		for (int i = 0; i < 16; i++) {
			// Stops at the first moving ball. If none is moving, animating ends false.
			animating = ballMoving[i];
			if (animating) {
				return;
			}
		}
	}
}
