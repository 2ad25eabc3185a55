package stub.server;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: starts the server stand-in, then runs the app under Robolectric
 * (StartScreen: sign-in, the launcher activity, a PNG of its screen under target/).
 */
public class Start {
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Data.load()).start(Integer.parseInt(System.getProperty("server.port", "0")));
        System.setProperty("server.address", server.address());
        System.setProperty("oss.endpoint", server.address().substring(0, server.address().length() - 1));
        System.setProperty("socket.address", server.socket.address());
        System.out.println("server stand-in at " + server.address());
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
