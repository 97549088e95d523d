/*
 * Stand-in for the ENOVIA kernel (matrix.util.MatrixException): the error of a kernel call.
 */
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}
}
