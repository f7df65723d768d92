/*
 * Computes greatest common divisors with Euclid's algorithm.
 */
package raltetia.Strafes.mlib.apis;

public class MathAPI {
	
	public MathAPI() {
		
	}

	public int getLowestCommonDenominator(int... ints){
		if (ints.length == 0) return 1;
		if (ints.length == 1) return ints[0];
		int divisor = ints[0];
		for (int i=1;i<ints.length;i++) {
			divisor = getLowestCommonDenominator(divisor, ints[i]);
		}
		return divisor;
	}
	
	public int getLowestCommonDenominator(int a, int b) {
		int r;
		// For (12, 18) the pairs run (18, 12), (12, 6), (6, 0), returning 6.
		while (b != 0) {
			r = a % b;
			a = b;
			b = r;
		}
		return a;
	}
	
}
