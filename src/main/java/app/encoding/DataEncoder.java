/*
 * Turns objects into bytes using per-type encoders collected through a Builder. build copies both
 * encoder maps, so registrations made after it do not change an encoder already built. Each encode
 * call writes through a fresh EncodingWriter over the target stream, given those maps and the
 * fallback encoder, which by default throws for any type with no encoder.
 */
package app.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

public class DataEncoder {

    private final Map encoders;
    private final Map valueEncoders;
    private final ObjectEncoder fallbackEncoder;

    DataEncoder(Map encoders, Map valueEncoders, ObjectEncoder fallbackEncoder) {
        this.encoders = encoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void encode(Object o, OutputStream outputStream) throws IOException {
        new EncodingWriter(outputStream, this.encoders, this.valueEncoders, this.fallbackEncoder).write(o);
    }

    /**
     * Output is gathered in memory, and an IOException from encode is swallowed, so the caller
     * gets whatever bytes were written before it, possibly an empty array.
     */
    public byte[] encodeToBytes(Object o) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            encode(o, byteArrayOutputStream);
        } catch (IOException unused) {
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static final class Builder implements EncoderConfig {
        // Used for any type that has no registered encoder
        private static final ObjectEncoder defaultFallbackEncoder = (obj, encodingContext) -> {
            throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        };
        private final Map encoders = new HashMap();
        private final Map valueEncoders = new HashMap();
        private ObjectEncoder fallbackEncoder = defaultFallbackEncoder;

        public DataEncoder build() {
            return new DataEncoder(new HashMap(this.encoders), new HashMap(this.valueEncoders), this.fallbackEncoder);
        }

        /**
         * Hands this builder to the configurator so it can register its encoders, then returns the
         * builder for chaining.
         */
        public Builder configure(Configurator configurator) {
            configurator.configure(this);
            return this;
        }

        // Registering an encoder replaces any value encoder for the same type
        @Override
        public Builder registerEncoder(Class cls, ObjectEncoder objectEncoder) {
            // The put and the remove together keep a type in at most one of the two maps.
            this.encoders.put(cls, objectEncoder);
            this.valueEncoders.remove(cls);
            return this;
        }
    }
}
