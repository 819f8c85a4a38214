/*
 * A Swing panel with a label, three modifier checkboxes and a "Create Gang" button. Each click
 * builds a new GangGenModel from the current checkbox states and stores it in m, replacing the
 * previous one.
 */
package prisarex;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InputPanel extends JPanel {
    /**
     * Indices 0, 1 and 2 feed the trade-route, lax-enforcement and recent-war constructor
     * arguments in that order.
     */
    public JCheckBox[] check = new JCheckBox[3];
    public GangGenModel m;
    
    public InputPanel() {
        this.setLayout(new BorderLayout());
        this.add(new JLabel("Modifiers:"), BorderLayout.NORTH);
        
        JPanel internal = new JPanel();
        
        internal.setLayout(new GridLayout(1,3));
        internal.add(check[0] = new JCheckBox("Near Major Traderoute"));
        internal.add(check[1] = new JCheckBox("Lax Law Enforcement"));
        internal.add(check[2] = new JCheckBox("Recent War"));
        
        this.add(internal, BorderLayout.CENTER);
        
        JButton b = new JButton("Create Gang");
        // m stays null until the first click, and the panel itself shows nothing from it.
        b.addActionListener(e -> m = new GangGenModel(check[0].isSelected(), check[1].isSelected(),
                check[2].isSelected()));
        this.add(b, BorderLayout.SOUTH);
    }
}
