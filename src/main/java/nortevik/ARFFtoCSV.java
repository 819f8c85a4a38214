/*
 * Converts a sparse ARFF file into a semicolon-separated file and rescales each attribute into the
 * range [VMin, VMax]. The arguments are the input path, output path, VMin and VMax. The header is
 * scanned up to @data to count attributes, and the last attribute is taken as the class. Each data
 * row then fills a dense vector and updates the per-attribute minimum and maximum. Rows whose
 * class is "negative" are dropped, and each kept row is written as its class followed by its
 * scaled values.
 */
package nortevik;

import mitafen.Datum;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;

public class ARFFtoCSV
{
	public static void main(String[] args) throws Exception
	{		
		String Input, Output;
		double VMin, VMax;
		boolean SaveNegative=false;
		Input=args[0];
		Output=args[1];
		VMin=Double.parseDouble(args[2]);
		VMax=Double.parseDouble(args[3]);
		
		BufferedReader In;
		BufferedWriter Out;
		int Parameters=0;
		int LinesRead=0;
		
		
		In=new BufferedReader(new FileReader(Input));
		
		String Current;
		while((Current=In.readLine())!=null)
		{
			LinesRead++;
			if (Current.toLowerCase(Locale.ROOT).contains("@attribute"))
			{
				Parameters++;
			}
			if (Current.toLowerCase(Locale.ROOT).contains("@data"))
				break;
		}
		//the last attribute is the class
		Parameters--;
		System.out.println("Parameters:  "+Parameters);		
		
		double[] X;
		double[] Min, Max;
		Min=new double[Parameters]; 
		Max=new double[Parameters];
		for(int i=0; i<Parameters; i++)
		{
			Min[i]=Double.POSITIVE_INFINITY;
			Max[i]=Double.NEGATIVE_INFINITY;
		} 
		LinkedList<Datum> Data=new LinkedList<>();		
		StringTokenizer TopTokens;
		StringTokenizer BottomTokens;
		
		
		while((Current=In.readLine())!=null)
		{
			X=new double[Parameters];
			// A row with no entry at the class index keeps this default and is therefore dropped.
			String Class="negative";
			LinesRead++;			
			int Index;
			// A row such as "{0 1.5,3 2}" splits into "0 1.5" and "3 2". Indices not listed stay 0
			// in X and leave Min and Max unchanged.
			TopTokens=new StringTokenizer(Current,"{},");
			while(TopTokens.hasMoreTokens())
			{
				BottomTokens=new StringTokenizer(TopTokens.nextToken()," ");
				Index=Integer.parseInt(BottomTokens.nextToken());
				if (Index==Parameters)
				{
					Class=BottomTokens.nextToken();
				}
				else
				{
					X[Index]=Double.parseDouble(BottomTokens.nextToken());
					if (Min[Index]>X[Index]) Min[Index]=X[Index];
					if (Max[Index]<X[Index]) Max[Index]=X[Index];
				}
			}
			if (SaveNegative || (!Class.equalsIgnoreCase("negative")))
			{
				Data.add(new Datum(X, Class));
			}						
		}		
		Out=new BufferedWriter(new FileWriter(Output));
		for(Datum D1 : Data)
		{
			Out.write(D1.Name);
			for(int i=0;i<Parameters;i++)						
			{
				// Columns that hold a single value are left out entirely, so every output row has
				// the same reduced width.
				if (Min[i]==Max[i]) continue;				
				double Temp;
				Temp=D1.X[i];
				// 0 maps straight to VMin, and so does 1 to VMax where it is the maximum. Other values
				// scale linearly: Min 2, Max 6 and value 4, with VMin 0 and VMax 1, gives 0.5.
				if (Temp==0) Temp=VMin;
				else if (Temp==1 && Max[i]==1) Temp=VMax;
				else
				{
					Temp-=Min[i];
					Temp/=(Max[i]-Min[i]);
					Temp=Temp*(VMax-VMin)+VMin;
				}
				Out.write(";"+Temp);
			}
			Out.newLine();
		}
		System.out.println("Total Lines: "+LinesRead);	
		System.out.println("Total Data:  "+Data.size());			
		Out.close();
		In.close();
	}
}
