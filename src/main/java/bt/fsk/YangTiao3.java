package bt.fsk;

/**
 * Natural cubic spline (三次样条) through a few consecutive audio samples, used to upsample the
 * received signal.
 */
public class YangTiao3 {
	private double[] x = new double[0];
	private double[] y = new double[0];
	/** Second derivatives at the points; 0 at both ends (natural spline). */
	private double[] m = new double[0];

	/**
	 * Takes samples[start..start+n) as the points, at x = their sample index, which is also
	 * written to xs[0..n). Points past the end of samples are left out.
	 */
	public void setOriginPnt3(double[] xs, short[] samples, int start, int n) {
		n = Math.max(0, Math.min(n, samples.length - start));
		x = new double[n];
		y = new double[n];
		for (int k = 0; k < n; k++) {
			x[k] = start + k;
			y[k] = samples[start + k];
			if (k < xs.length)
				xs[k] = x[k];
		}
		m = new double[n];
		if (n < 3)
			return;
		// Tridiagonal system for m[1..n-2], solved by the Thomas algorithm.
		double[] c = new double[n];
		double[] d = new double[n];
		for (int i = 1; i < n - 1; i++) {
			double h0 = x[i] - x[i - 1], h1 = x[i + 1] - x[i];
			double a = h0, b = 2 * (h0 + h1), cc = h1;
			double r = 6 * ((y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0);
			double den = b - a * c[i - 1];
			c[i] = cc / den;
			d[i] = (r - a * d[i - 1]) / den;
		}
		for (int i = n - 2; i >= 1; i--)
			m[i] = d[i] - c[i] * m[i + 1];
	}

	/**
	 * count points evenly spaced over the first interval [x0, x1), so count 11 gives the 11
	 * values that stand for one input sample. With fewer than 2 points nothing is written.
	 */
	public void GetInterpolationPts(int count, double[] outX, double[] outY) {
		if (x.length < 2)
			return;
		double h = x[1] - x[0];
		for (int j = 0; j < count && j < outX.length && j < outY.length; j++) {
			double t = x[0] + j * h / count;
			double a = (x[1] - t) / h, b = (t - x[0]) / h;
			outX[j] = t;
			outY[j] = a * y[0] + b * y[1]
					+ ((a * a * a - a) * m[0] + (b * b * b - b) * m[1]) * h * h / 6;
		}
	}
}
