package com.telvozo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;

/**
 * What the screen tests share: running on the JavaFX or Swing thread and waiting, finding a button
 * by its text, or a Swing component by a test.
 */
public final class FxTestSupport {

    private FxTestSupport() {
    }

    /** The button of the given text under root, or null. */
    public static Button button(Parent root, String text) {
        for (Node n : root.lookupAll(".button")) {
            if (n instanceof Button && text.equals(((Button) n).getText())) {
                return (Button) n;
            }
        }
        return null;
    }

    /** The first component under container that matches, searched depth first, or null. */
    public static Component find(Container container, Predicate<Component> match) {
        for (Component c : container.getComponents()) {
            if (match.test(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T> T onFx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        Platform.runLater(task);
        return task.get();
    }

    public static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    /** Waits up to ten seconds for the condition, checked on the JavaFX thread, and asserts it. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !onFx(condition::getAsBoolean); i++) {
            EventQueue.invokeAndWait(() -> { });
            Thread.sleep(100);
        }
        assertTrue(onFx(condition::getAsBoolean));
    }
}
