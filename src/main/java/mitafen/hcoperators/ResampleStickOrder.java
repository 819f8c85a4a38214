package mitafen.hcoperators;

import syterex.MCMC;

import mitafen.MCMCOperator;
import mitafen.Node;

import java.util.LinkedList;

import jsc.distributions.Uniform;

/**
 * ResampleStickOrder resamples the order of the children
 * of every node.
 */
public class ResampleStickOrder extends MCMCOperator {
    
    /**
     * RGen is the random number generator. It is uniformly distributed
     * on 0,0.1.
     */
    private Uniform RGen = new Uniform(0,0.1);
    
    /**
     * FitStickOrder traverses the tree and reorders all of the branches.
     * At each level the children are drawn one after another with
     * probability proportional to their Pi weights.
     * @param CurrentNode is the current node
     */
    private void FitStickOrder(Node CurrentNode) {
        // Children are reordered before their parent, so every subtree gets a new order.
        for (Node AssociatedNode : CurrentNode.Children) {
            FitStickOrder(AssociatedNode);
        }
        LinkedList<Node> NewOrder = new LinkedList<>();
        while (CurrentNode.Children.size() > 0) {
            double TotalWeight = 0;
            for (Node AssociatedNode : CurrentNode.Children) {
                TotalWeight += AssociatedNode.Pi;
            }
            // The draw is scaled to the remaining children's total Pi, so each step picks a child
            // in proportion to its Pi among those not yet placed.
            RGen.setInterval(0.0,TotalWeight);
            double U = RGen.random();
            Node CurrentChild = null;
            for (Node AssociatedNode : CurrentNode.Children) {
                CurrentChild = AssociatedNode;
                if (U <= CurrentChild.Pi) { break; }
                else { U -= CurrentChild.Pi; }
            }
            NewOrder.add(CurrentChild);
            CurrentNode.Children.remove(CurrentChild);
        }
        CurrentNode.Children = NewOrder;
    }
    
    /**
     * Run is the MCMCOperator Run argument, which is FitStickOrder from the 
     * top of the tree.
     * @param Target is the current state of the tree
     * @throws Exception if resampling fails
     */
    @Override
    public void Run(MCMC Target) throws Exception {
        FitStickOrder(Target.Root);
        // Pi depends on the sibling order, so it is recomputed after the reorder.
        Target.Root.UpdatePi();
    }
}
