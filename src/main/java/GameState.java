/**
 * Values of the round in play that the HUD and the result screens read.
 */
public class GameState {

	/** The points of the round: in challenge mode the value the ranking keeps. */
	public static int score;

	/** True while the HUD shakes. */
	public static boolean shaking;
}
