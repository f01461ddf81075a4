/*
 * Provides a 71-tap FIR filter: create() returns a new FirFilter whose filter() writes each sample
 * into a circular window and returns the sum of the window times a fixed coefficient table. Each
 * instance keeps its own history, so each signal needs its own filter.
 */
package net.pellara.sensors.ir.pulse;

public class FilterFactory 
{
	public static FirFilter create()
	{
		return new FirFilter();
	}

	public static class FirFilter
	{
		// 71-tap FIR filter coefficients
		private final double[] taps =
				 {-0.0043882523,
				  -0.0078208281,
				  -0.0158704659,
				  -0.0220821544,
				  -0.0211128890,
				  -0.0133483674,
				  -0.0049884900,
				  -0.0032062115,
				  -0.0101185308,
				  -0.0205867732,
				  -0.0260062155,
				  -0.0213515607,
				  -0.0097747039,
				  -0.0006488293,
				  -0.0021400824,
				  -0.0141061826,
				  -0.0273750207,
				  -0.0306445103,
				  -0.0199378400,
				  -0.0028749357,
				  0.0064416257,
				  -0.0012935640,
				  -0.0219119186,
				  -0.0393589782,
				  -0.0376319826,
				  -0.0145766714,
				  0.0136686267,
				  0.0227924156,
				  -0.0007497369,
				  -0.0455624380,
				  -0.0777817972,
				  -0.0610822269,
				  0.0177948520,
				  0.1354212081,
				  0.2407554663,
				  0.2829159260,
				  0.2407554663,
				  0.1354212081,
				  0.0177948520,
				  -0.0610822269,
				  -0.0777817972,
				  -0.0455624380,
				  -0.0007497369,
				  0.0227924156,
				  0.0136686267,
				  -0.0145766714,
				  -0.0376319826,
				  -0.0393589782,
				  -0.0219119186,
				  -0.0012935640,
				  0.0064416257,
				  -0.0028749357,
				  -0.0199378400,
				  -0.0306445103,
				  -0.0273750207,
				  -0.0141061826,
				  -0.0021400824,
				  -0.0006488293,
				  -0.0097747039,
				  -0.0213515607,
				  -0.0260062155,
				  -0.0205867732,
				  -0.0101185308,
				  -0.0032062115,
				  -0.0049884900,
				  -0.0133483674,
				  -0.0211128890,
				  -0.0220821544,
				  -0.0158704659,
				  -0.0078208281,
				  -0.0043882523};

        /**
         * Same length as taps, so the coefficient walk wraps exactly once per call; it starts at
         * zero, so early outputs treat missing history as zeros.
         */
        private final float[] window = new float[71];

		private int count = 0;
		/**
		 * Next slot to overwrite; after a write it also points at the oldest sample.
		 */
		private int index = 0;

        FirFilter()
		{
			reset();

		}
		
		private void reset()
		{
			fill(0f);
		}
		
		private void fill(float val)
		{
	    	index = 0;
	    	count = 0;
	    	for(int i = 0; i < window.length; i++)
	    		window[i] = val;
		}

        public double filter(float val)
		{
			// Example: the first call with 1 after reset stores it at slot 0 and moves index to 1,
			// so the loop reaches it last and returns taps[70], -0.0043882523.
			window[index++] = val;
			if(index >= window.length)
				index = 0;
			
			double acc = 0;
			// Starting at the oldest sample pairs taps[0] with it and taps[70] with the newest.
			int coeffIndex = index;
			
			for(int i = 0; i < taps.length; i++)
			{
				acc += window[coeffIndex] * taps[i];
				
				coeffIndex++;
				if(coeffIndex >= window.length)
					coeffIndex = 0;
			}

			count++;
			return acc;
		}		
	}
}
