/*
 * Scores a cluster tree against known class labels using normalized mutual information. Run calls
 * NMICalculate. That method collects every node and every datum under the root and gives each
 * class and each node a dense index. It then counts data per cluster, per class and per
 * cluster-class pair. Finally it divides the mutual information of those counts by the mean of the
 * cluster and class entropies, all in bits. Each datum's Parent must be one of the collected nodes
 * and its Name must be a known class name; otherwise the map lookup returns null and unboxing it
 * into an int throws.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.ClassHierarchy;
import nortevik.HCMeasure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasureNormalizedMutualInformation extends HCMeasure {
    /**
     * Reference labelling: list order sets each class's column in the count tables, and Name is
     * matched against Datum.Name.
     */
    List<ClassHierarchy> Classes;
    
    public MeasureNormalizedMutualInformation(List<ClassHierarchy> InitClasses) {
        this.Classes = InitClasses;
    }
    
    public double NMICalculate(Node root) {
        // Preliminaries
        ArrayList<Node> Clusters = Accumulators.NodeAccumulatorAsArray(root);
        ArrayList<Datum> Data = Accumulators.DataAccumulatorAsArray(root);
        
        int N = 0;
        // key = class name, value = N.
        HashMap<String,Integer> ClassIndex = new HashMap<>();
        // With duplicate class names the later entry overwrites the index, so the earlier column
        // stays at zero and is skipped by the zero checks below.
        for(ClassHierarchy Current : this.Classes)
            ClassIndex.put(Current.Name, N++);
        
        N = 0;
        // key = Node, value = N.
        HashMap<Node,Integer> NodeIndex = new HashMap<>();
        for(Node Current : Clusters)
            NodeIndex.put(Current, N++);
        
        
        // implementation of | a_k |
        int[] W = new int[Clusters.size()];
        for(int i = 0; i < Clusters.size(); i++)
            W[i] = 0;
        
        // implementation of | b_j |
        int[] C = new int[this.Classes.size()];
        for(int i = 0; i < this.Classes.size(); i++)
            C[i] = 0;
        
        // implementation of | a_k CAP b_j |
        int[][] WCapC = new int[Clusters.size()][this.Classes.size()];
        for(int i = 0; i < Clusters.size(); i++)
            for(int j = 0; j < this.Classes.size(); j++)
                WCapC[i][j] = 0;
        
        // Each datum adds one to its cluster's total, its class's total and their shared cell, so
        // W and C are the row and column sums of WCapC.
        for(Datum D : Data) {
            int K = NodeIndex.get(D.Parent);
            int J = ClassIndex.get(D.Name);
            W[K]++;
            C[J]++;
            WCapC[K][J]++;
        }
        
        double DataSize = Data.size();
        
        double IResult = 0;
        double ClusterEntropy = 0;
        double ClassEntropy = 0;
        
        // Calculate I(W,C)
        for(int i = 0; i < W.length; i++)
            for(int j = 0; j < C.length; j++) {
                double temp = WCapC[i][j];
                if(temp == 0)
                    continue;
                // Adds P(k,j)·log2(P(k,j)/(P(k)P(j))) written with raw counts; for example with 4
                // data, a cell of 2, cluster size 2 and class size 2, this is 2/4·log2(4·2/(2·2))
                // = 0.5.
                IResult += (temp/DataSize * (Math.log(DataSize*temp/(W[i]*C[j]))/Math.log(2)));
            }
                
        // Calculate H(Omega)
        for(Node Current : Clusters) {
            // Cluster probability comes from the node's own Data list; a node with no data gives 0
            // and is skipped, because 0·log 0 would otherwise be NaN.
            double temp = Current.Data.size()/DataSize;
            if(temp == 0)
                continue;
            temp *= Math.log(temp)/Math.log(2);
            ClusterEntropy += temp;
        }
        ClusterEntropy *= -1;
        
        // Calculate H(C)
        for(int Current : C) {
            // Zero-count classes are skipped for the same reason as empty clusters.
            double temp = Current/DataSize;
            if(temp == 0)
                continue;
            temp *= Math.log(temp)/Math.log(2);
            ClassEntropy += temp;
        }
        ClassEntropy *= -1;
        
        // With one cluster and one class both entropies are 0, so this is 0.0/0.0 and yields NaN.
        return IResult / ((ClusterEntropy + ClassEntropy) / 2);
    }
    
    @Override
    public double Run(Node Root) {
        return NMICalculate(Root);
    }

    @Override
    public String Name() {
        return "Normalized Mutual Information";
    }

    @Override
    public double Min() {
        return 0;
    }

    @Override
    public double Max() {
        return Double.POSITIVE_INFINITY;
    }
}
