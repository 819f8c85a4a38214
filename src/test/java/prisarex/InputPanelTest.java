/*
 * Checks the panel without a display: with every modifier box ticked, clicking the button at the
 * panel's south edge must leave a gang in the panel's m field whose size is 16 or more.
 */
package prisarex;

import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class InputPanelTest
{
    @BeforeClass
    public static void Headless()
    {
        // Runs once before any test, so no Swing component is built before headless mode is on.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    public void CreateGangButtonRollsAGangForTheCheckedModifiers()
    {
        InputPanel Panel = new InputPanel();
        for (JCheckBox Box : Panel.check)
        {
            Box.setSelected(true);
        }
        ((JButton) ((BorderLayout) Panel.getLayout()).getLayoutComponent(BorderLayout.SOUTH)).doClick();
        // With all three modifiers the size roll is at least 4, which gives 16 or more.
        assertTrue(Panel.m.size >= 16);
    }
}
