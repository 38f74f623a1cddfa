/*
 * Rebuilds a mixed list of quotes from a JSON array. It reads each element's "type" string, maps
 * it to MediaQuote or TextQuote, and lets Gson fill an instance of that exact class.
 */
package mensagens.amor.carinho.quotetemplates.Serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import mensagens.amor.carinho.quotetemplates.Objects.MediaQuote;
import mensagens.amor.carinho.quotetemplates.Objects.TextQuote;

public class CustomDeserializerMediaQuote implements JsonDeserializer<ArrayList<MediaQuote>> {
    private static Map typeToClass;
    static {
        // The keys must match the type strings that the quote constructors write.
        typeToClass = new TreeMap<String, Class>();
        typeToClass.put("MediaQuote", MediaQuote.class);
        typeToClass.put("TextQuote", TextQuote.class);
    }

    @Override
    public ArrayList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {
        ArrayList quoteList = new ArrayList();
        for(JsonElement element: json.getAsJsonArray()) {
            // Each element must be a JSON object with a "type" member; otherwise Gson's accessors
            // throw before the lookup.
            String classType = element.getAsJsonObject().get("type").getAsString();
            Class quoteClass = (Class)typeToClass.get(classType);
            // An unrecognised tag, for example "ImageQuote", stops the whole list instead of
            // skipping that entry.
            if (quoteClass == null) {
                throw new RuntimeException("Unknow class: " + classType);
            }
            // Asking for the concrete class lets a "TextQuote" element keep fields such as font
            // and lineSpacing.
            quoteList.add(context.deserialize(element, quoteClass));
        }
        return quoteList;
    }
}
