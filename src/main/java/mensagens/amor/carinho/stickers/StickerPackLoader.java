/*
 * Builds the pack list by querying the provider's metadata URI, then each pack's stickers URI,
 * then opening each sticker's asset URI to count its bytes. All reads go through the
 * ContentResolver, so the provider's parsing, listing rules and cache copies apply just as for any
 * other caller. buildAssetUri gives the stickers_asset form that openAssetFile accepts.
 */
package mensagens.amor.carinho.stickers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static mensagens.amor.carinho.stickers.StickerContentProvider.*;

/**
 * Reads the sticker packs back through the app's own sticker provider, the way WhatsApp reads
 * them, and measures each sticker file.
 */
public class StickerPackLoader {

    /**
     * Reads the provider's packs with their stickers. Runs file reads: call it off the main thread.
     */
    public static ArrayList<StickerPack> fetchStickerPacks(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<StickerPack> packs = new ArrayList<>();
        Uri metadata = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath("metadata").build();
        // The resolver gives a null cursor when no provider answers, and that ends in an empty
        // list. Try-with-resources skips closing a null resource.
        try (Cursor cursor = resolver.query(metadata, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Columns are looked up by name, so column order does not matter, but a missing
                // column throws IllegalArgumentException.
                StickerPack pack = new StickerPack(string(cursor, STICKER_PACK_IDENTIFIER_IN_QUERY),
                        string(cursor, STICKER_PACK_NAME_IN_QUERY), string(cursor, STICKER_PACK_PUBLISHER_IN_QUERY),
                        string(cursor, STICKER_PACK_ICON_IN_QUERY), string(cursor, PUBLISHER_EMAIL),
                        string(cursor, PUBLISHER_WEBSITE), string(cursor, PRIVACY_POLICY_WEBSITE),
                        string(cursor, LICENSE_AGREEMENT_WEBSITE), string(cursor, IMAGE_DATA_VERSION),
                        cursor.getInt(cursor.getColumnIndexOrThrow(AVOID_CACHE)) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow(ANIMATED_STICKER_PACK)) == 1);
                pack.androidPlayStoreLink = string(cursor, ANDROID_APP_DOWNLOAD_LINK_IN_QUERY);
                pack.iosAppStoreLink = string(cursor, IOS_APP_DOWNLOAD_LINK_IN_QUERY);
                // This costs one extra query per pack and one full file read per sticker, run one
                // after another on the calling thread.
                pack.setStickers(fetchStickers(resolver, pack.identifier));
                packs.add(pack);
            }
        }
        return packs;
    }

    private static List<Sticker> fetchStickers(ContentResolver resolver, String identifier) {
        List<Sticker> stickers = new ArrayList<>();
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath("stickers").appendPath(identifier).build();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String emojis = string(cursor, STICKER_FILE_EMOJI_IN_QUERY);
                Sticker sticker = new Sticker(string(cursor, STICKER_FILE_NAME_IN_QUERY),
                        emojis.isEmpty() ? new ArrayList<>() : Arrays.asList(emojis.split(",")));
                // Reading the file through the provider also creates its cache copy on first
                // access.
                sticker.setSize(fileSize(resolver, buildAssetUri(identifier, sticker.imageFileName)));
                stickers.add(sticker);
            }
        }
        return stickers;
    }

    /**
     * Counts bytes by reading the stream to its end. A file the provider refuses, or any read
     * error, gives 0.
     */
    private static long fileSize(ContentResolver resolver, Uri uri) {
        long size = 0;
        try (InputStream in = resolver.openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                size += n;
            }
        } catch (IOException e) {
            size = 0;
        }
        return size;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static Uri buildAssetUri(String identifier, String fileName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .appendPath("stickers_asset").appendPath(identifier).appendPath(fileName).build();
    }
}
