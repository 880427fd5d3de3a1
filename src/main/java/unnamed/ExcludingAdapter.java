/*
 * Gson TypeAdapter for a type excluded in one or both directions. Reading an excluded value skips
 * it and yields null, and writing one emits JSON null. The other direction goes to the adapter
 * that the next factory after skipPast provides. That delegate is looked up on first need and
 * cached, so a type excluded both ways never asks Gson for one.
 */
package unnamed;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * The adapter Gson's Excluder returns for an excluded type: it skips the value in the excluded
 * direction and hands on to the next factory's adapter, found on first use, in the other.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ExcludingAdapter extends TypeAdapter {
    private final TypeAdapterFactory skipPast;
    private final boolean skipDeserialize;
    private final boolean skipSerialize;
    private final Gson gson;
    private final TypeToken type;
    private TypeAdapter delegate;

    public ExcludingAdapter(TypeAdapterFactory skipPast, boolean skipDeserialize, boolean skipSerialize,
            Gson gson, TypeToken type) {
        this.skipPast = skipPast;
        this.skipDeserialize = skipDeserialize;
        this.skipSerialize = skipSerialize;
        this.gson = gson;
        this.type = type;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        if (skipDeserialize) {
            // skipValue consumes the whole value, nested objects included, so the reader ends up
            // on the next token.
            in.skipValue();
            return null;
        }
        return delegate().read(in);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (skipSerialize) {
            out.nullValue();
            return;
        }
        delegate().write(out, value);
    }

    private TypeAdapter delegate() {
        TypeAdapter d = delegate;
        return d != null ? d : (delegate = gson.getDelegateAdapter(skipPast, type));
    }
}
