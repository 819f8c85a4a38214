/*
 * Scores a tree by the Shannon entropy, in bits, of the class names of its data, without regard to
 * which node holds each datum. The class list given at construction fixes which names count and
 * the slot each one fills. ClassEntropyCalculate tallies each datum's Name into its slot and sums
 * -p log2 p over the non-empty slots. Lower results rank better.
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

public class MeasureClassEntropy extends HCMeasure
{
    List<ClassHierarchy> Classes;
    
    public MeasureClassEntropy(List<ClassHierarchy> InitClasses)
    {
        Classes = InitClasses;
    }
    
    public double ClassEntropyCalculate(Node Root)
    {
        ArrayList<Datum> Data = Accumulators.DataAccumulatorAsArray(Root);
        int N = 0;
        HashMap<String, Integer> ClassIndex = new HashMap<String, Integer>();
        for(ClassHierarchy Current : Classes)
        {
            ClassIndex.put(Current.Name, N++);
        }
        
        int[] C = new int[Classes.size()];
        for(int i = 0; i < Classes.size(); i++)
        {
            C[i] = 0;
        }
        for(Datum D : Data)
        {
            // A Name missing from the class list makes get return null, and unboxing it throws
            // NullPointerException.
            int J = ClassIndex.get(D.Name);
            C[J]++;
        }
        double DataSize = Data.size();
        double Result = 0;
        for(int Current : C)
        {
            // Example: counts 2, 1, 1 over 4 data give p = 0.5, 0.25, 0.25 and an entropy of 0.5 +
            // 0.5 + 0.5 = 1.5 bits.
            double temp = Current / DataSize;
            if(temp == 0) {continue;}
            temp *= Math.log(temp) / Math.log(2);
            Result += temp;
        }
        return -Result;
    }

    @Override
    public double Run(Node Root)
    {
        return ClassEntropyCalculate(Root);
    }

    @Override
    public String Name() 
    {
        return "Class Entropy";
    }
    
    @Override
    public double Min()
    {
        return 0;
    }

    @Override
    public double Max()
    {
        return Double.POSITIVE_INFINITY;
    }
    
    @Override
    public boolean ABetterThanB(double A, double B)
    {
        if(A < B)
        {
            return true;
        }
        return false;
    }
}
