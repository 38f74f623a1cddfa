/*
 * Writes a list of quotes as a JSON array. It picks the concrete class for each element from its
 * type tag, so subclass fields are written too. It pairs with the deserializer, which reads that
 * same tag back.
 */
package mensagens.amor.carinho.quotetemplates.Serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import mensagens.amor.carinho.quotetemplates.Objects.MediaQuote;
import mensagens.amor.carinho.quotetemplates.Objects.TextQuote;

public class CustomSerializerMediaQuote implements JsonSerializer<ArrayList<MediaQuote> >
{
    private static Map typeToClass;
    static {
        typeToClass = new TreeMap<String, Class>();
        typeToClass.put("MediaQuote", MediaQuote.class);
        typeToClass.put("TextQuote", TextQuote.class);
    }

    @Override
    public JsonElement serialize(final ArrayList<MediaQuote> list, final Type type, final JsonSerializationContext context)
    {
        // A null list becomes a null element rather than an empty array.
        if ( list == null ) return null;
        final JsonArray array = new JsonArray();

        // A null entry in the list would fail when its type field is read.
        for ( MediaQuote e : list ) {
            // This uses the stored tag, not getClass(), so a subclass that keeps the "MediaQuote"
            // tag is written with only the base fields.
            Class quoteClass = (Class)typeToClass.get(e.type);
            if (quoteClass == null) {
                throw new RuntimeException("Unknow class: " + e.type);
            }
            try {
                // Checked and runtime failures from Gson are rewrapped as a RuntimeException with
                // the original as its cause.
                array.add( context.serialize(e, quoteClass));
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return array;
    }
}
