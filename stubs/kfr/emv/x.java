// Stand-in for the resource protector's stream (outside code that no registry serves).
// It hands the bytes of the wrapped stream through unchanged and decodes nothing.
package kfr.emv;

import java.io.FilterInputStream;
import java.io.InputStream;

public class x extends FilterInputStream {

    public x(final InputStream in) {
        super(in);
    }
}
