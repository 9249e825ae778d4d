import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the test classes whose tests start and end on the menu: the game is started once for
 * the class.
 */
public abstract class FromMenu {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startToMenu();
    }

    @After
    public void backToMenu() throws Exception {
        Phone.waitFor(1);
    }

    static int menuIndex() throws Exception {
        return ((Integer) Phone.get(GameScreen.class, "menuIndex")).intValue();
    }
}
