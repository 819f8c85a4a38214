package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.ClassHierarchy;
import nortevik.HCMeasure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Information gain of the node partition over the class labels, divided by the class entropy.
 */
public class MeasureInformationGain extends HCMeasure
{
    List<ClassHierarchy> Classes;
    
    public MeasureInformationGain(List<ClassHierarchy> InitClasses)
    {
        Classes = InitClasses;
    }
    
    public double NMICalculate(Node Root)
    {
        ArrayList<Node> Clusters = Accumulators.NodeAccumulatorAsArray(Root);
        ArrayList<Datum> Data = Accumulators.DataAccumulatorAsArray(Root);
        int N = 0;
        HashMap<String, Integer> ClassIndex = new HashMap<String, Integer>();
        for(ClassHierarchy Current : Classes)
        {
            ClassIndex.put(Current.Name, N++);
        }
        N = 0;
        HashMap<Node, Integer> NodeIndex = new HashMap<Node, Integer>();
        for(Node Current : Clusters)
        {
            NodeIndex.put(Current, N++);
        }
        
        int[] W = new int[Clusters.size()];
        for(int i = 0; i < Clusters.size(); i++)
        {
            W[i] = 0;
        }
        int[] C = new int[Classes.size()];
        for(int i = 0; i < Classes.size(); i++)
        {
            C[i] = 0;
        }
        int[][] WCapC = new int[Clusters.size()][Classes.size()];
        for(int i = 0; i < Clusters.size(); i++)
        {
            for(int j = 0; j < Classes.size(); j++)
            {
                WCapC[i][j] = 0;
            }
        }
        for(Datum D : Data)
        {
            // A datum whose parent was not collected as a node, or whose Name is not in Classes,
            // gets a null index and unboxing throws.
            int K = NodeIndex.get(D.Parent);
            int J = ClassIndex.get(D.Name);
            W[K]++;
            C[J]++;
            WCapC[K][J]++;
        }
        
        // this stores the running total of the entropy of the data
        double BeforeEntropy = 0;
        // this stores the running total of the weighted entropy of the clusters
        double AfterEntropy = 0;
        // total number of data points
        double Num = Data.size();
        // calculate the entropy of the data with the class labels
        for(int i = 0; i < C.length; i++)
        {
            // since p Log_2(p) vanishes when p tends to zero, we MUST ignore
            // terms with p = 0
            double Temp = C[i] / Num;
            // Negative shares are impossible here, so this only skips empty classes.
            if(Temp > 0)
            {
                // since entropy would normally be -sum over i (p(i)) * Log base 2 (p(i))
                // this computes the log base 2 of the term in question and multiplies it by it
                Temp *= Math.log(Temp) / Math.log(2);
                // we invert the entire sum later, so we can add them as we go along
                BeforeEntropy += Temp;
            }
        }
        // If all data share one class this is 0 and the final division gives NaN.
        BeforeEntropy = -BeforeEntropy;
        // calculate the weighted sum of the cluster entropies
        for(int i = 0; i < W.length; i++)
        {
            // we march term by term through W and see if it is zero
            if(W[i] > 0)
            {
                // if W is not zero, then it'll have a defined entropy
                // the cluster's entropy is summed over the class proportions within it
                double ClusterEntropy = 0;
                // we then march through all of the classes
                for(int j = 0; j < C.length; j++)
                {
                    // proportion of this cluster's data that belongs to the class
                    double Temp = WCapC[i][j] / (double) W[i];
                    // if it is not zero...
                    if(Temp > 0)
                    {
                        // evaluate its log base 2 and multiply again
                        Temp *= Math.log(Temp) / Math.log(2);
                        // add it to the running sum
                        ClusterEntropy += Temp;
                    }
                }
                // add this cluster's entropy weighted by its share of the data
                // the sign of the cluster entropy is flipped here
                AfterEntropy += (W[i] / Num) * -ClusterEntropy;
            }
        }
        // take the difference between the two entropies
        // and set it relative to the entropy of the data
        return (BeforeEntropy - AfterEntropy) / BeforeEntropy;
    }

    @Override
    public double Run(Node Root)
    {
        return NMICalculate(Root);
    }

    @Override
    public String Name() 
    {
        return "Normalized Information Gain";
    }
    
    @Override
    public double Min()
    {
        return 0;
    }

    @Override
    public double Max()
    {
        // The upper bound applies only when the cluster entropy does not exceed the class entropy.
        return 1;
    }
}
