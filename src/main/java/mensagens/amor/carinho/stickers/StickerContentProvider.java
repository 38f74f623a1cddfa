/*
 * Parses assets/contents.json into StickerPack objects on first use and answers metadata and
 * sticker-list queries with in-memory MatrixCursors. It serves each listed file by copying its
 * asset into the cache directory once and opening the copy read-only. onCreate registers the URI
 * patterns that query, openAssetFile and getType all match against. The parsed pack list is shared
 * by every call and built at most once under the provider's lock. Insert, delete and update always
 * throw.
 */
package mensagens.amor.carinho.stickers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the app's sticker packs (assets/contents.json and the files under assets/<identifier>/)
 * to WhatsApp and to the app itself: metadata, metadata/<id>, stickers/<id> and
 * stickers_asset/<id>/<file>.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * StickerPackLoader and WhitelistCheck build their URIs from this same authority.
     */
    public static final String AUTHORITY = "mensagens.amor.carinho.stickercontentprovider";

    /**
     * Column names of the two cursors. StickerPackLoader reads the columns back by these names, so
     * changing a value changes both ends.
     */
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    public static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    public static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    public static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    public static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    public static final String IMAGE_DATA_VERSION = "image_data_version";
    public static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    public static final String ANIMATED_STICKER_PACK = "animated_sticker_pack";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    /**
     * Match codes, all distinct from UriMatcher.NO_MATCH (-1), which any other path yields.
     */
    private static final int METADATA = 1;
    private static final int METADATA_SINGLE = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Null until the first getPacks call.
     */
    private List<StickerPack> packs;

    @Override
    public boolean onCreate() {
        matcher.addURI(AUTHORITY, "metadata", METADATA);
        // Each * stands for exactly one path segment, so metadata/a/b matches nothing.
        matcher.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE);
        matcher.addURI(AUTHORITY, "stickers/*", STICKERS);
        matcher.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
        return true;
    }

    /**
     * Provider calls may run on several binder threads at once, and the lock lets only one parse
     * happen. If readContents throws, packs stays null and the next call parses again.
     */
    private synchronized List<StickerPack> getPacks() {
        if (packs == null) {
            packs = readContents();
        }
        return packs;
    }

    private List<StickerPack> readContents() {
        List<StickerPack> list = new ArrayList<>();
        try (InputStream in = getContext().getAssets().open("contents.json")) {
            // The whole file is read into memory and decoded as UTF-8 before parsing.
            JSONObject root = new JSONObject(new String(readAll(in), "UTF-8"));
            JSONArray array = root.getJSONArray("sticker_packs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                // identifier, name, publisher and tray_image_file are required, and a missing one
                // throws. The optional strings become empty, image_data_version defaults to "1"
                // and both flags default to false.
                StickerPack pack = new StickerPack(p.getString("identifier"), p.getString("name"), p.getString("publisher"),
                        p.getString("tray_image_file"), p.optString("publisher_email"), p.optString("publisher_website"),
                        p.optString("privacy_policy_website"), p.optString("license_agreement_website"),
                        p.optString("image_data_version", "1"), p.optBoolean("avoid_cache"), p.optBoolean("animated_sticker_pack"));
                // The store links come from the root object, not from the pack, so every pack gets
                // the same two links.
                pack.androidPlayStoreLink = root.optString("android_play_store_link");
                pack.iosAppStoreLink = root.optString("ios_app_store_link");
                List<Sticker> stickers = new ArrayList<>();
                JSONArray jsonStickers = p.getJSONArray("stickers");
                for (int k = 0; k < jsonStickers.length(); k++) {
                    JSONObject s = jsonStickers.getJSONObject(k);
                    List<String> emojis = new ArrayList<>();
                    JSONArray jsonEmojis = s.optJSONArray("emojis");
                    // A sticker without an emojis array gets an empty list.
                    for (int e = 0; jsonEmojis != null && e < jsonEmojis.length(); e++) {
                        emojis.add(jsonEmojis.getString(e));
                    }
                    stickers.add(new Sticker(s.getString("image_file"), emojis));
                }
                pack.setStickers(stickers);
                list.add(pack);
            }
        } catch (IOException | JSONException e) {
            // Any parse failure becomes an unchecked exception, so the calling query or open fails
            // instead of seeing zero packs.
            throw new IllegalStateException("assets/contents.json could not be read", e);
        }
        return list;
    }

    /**
     * Linear, case-sensitive search by identifier; returns null when no pack matches.
     */
    private StickerPack findPack(String identifier) {
        for (StickerPack pack : getPacks()) {
            if (pack.identifier.equals(identifier)) return pack;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = matcher.match(uri);
        if (code == METADATA || code == METADATA_SINGLE) {
            MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_PACK_IDENTIFIER_IN_QUERY, STICKER_PACK_NAME_IN_QUERY,
                    STICKER_PACK_PUBLISHER_IN_QUERY, STICKER_PACK_ICON_IN_QUERY, ANDROID_APP_DOWNLOAD_LINK_IN_QUERY,
                    IOS_APP_DOWNLOAD_LINK_IN_QUERY, PUBLISHER_EMAIL, PUBLISHER_WEBSITE, PRIVACY_POLICY_WEBSITE,
                    LICENSE_AGREEMENT_WEBSITE, IMAGE_DATA_VERSION, AVOID_CACHE, ANIMATED_STICKER_PACK});
            for (StickerPack pack : getPacks()) {
                // For metadata/<id> only the pack with that identifier is added; an unknown id
                // gives an empty cursor, not an error.
                if (code == METADATA_SINGLE && !pack.identifier.equals(uri.getLastPathSegment())) continue;
                // Flags go out as 1 or 0, which StickerPackLoader turns back into booleans by
                // comparing with 1.
                cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                        pack.androidPlayStoreLink, pack.iosAppStoreLink, pack.publisherEmail, pack.publisherWebsite,
                        pack.privacyPolicyWebsite, pack.licenseAgreementWebsite, pack.imageDataVersion,
                        pack.avoidCache ? 1 : 0, pack.animatedStickerPack ? 1 : 0});
            }
            return cursor;
        } else if (code == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
            // An unknown identifier yields an empty cursor.
            StickerPack pack = findPack(uri.getLastPathSegment());
            if (pack != null) {
                for (Sticker sticker : pack.getStickers()) {
                    // Emojis are joined with commas: [a, b] becomes "a,b", and an empty list
                    // becomes an empty string.
                    cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
            return cursor;
        }
        // Any other path, stickers_asset included, throws here; files are served only by
        // openAssetFile.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /**
     * Only the tray image and the stickers listed for the pack are served. The asset is copied to
     * the cache once, because assets may be stored compressed and then have no file descriptor.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (matcher.match(uri) != STICKERS_ASSET) throw new FileNotFoundException("Unknown URI: " + uri);
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        StickerPack pack = findPack(identifier);
        // A file counts only if its name exactly equals the tray image name or one sticker's file
        // name.
        boolean listed = pack != null && fileName.equals(pack.trayImageFile);
        for (int i = 0; pack != null && !listed && i < pack.getStickers().size(); i++) {
            listed = fileName.equals(pack.getStickers().get(i).imageFileName);
        }
        if (!listed) throw new FileNotFoundException("Not a file of a sticker pack: " + uri);
        File file = new File(getContext().getCacheDir(), "stickers" + File.separator + identifier + File.separator + fileName);
        // An existing copy is served as it is; only a missing one is written.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            // The bytes go to a .part file first and are renamed only after a complete write, so
            // exists() never sees a half-written copy.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = getContext().getAssets().open(identifier + "/" + fileName);
                 OutputStream out = new FileOutputStream(part)) {
                out.write(readAll(in));
            } catch (IOException e) {
                // IOException is turned into FileNotFoundException, the only checked exception
                // this method declares.
                throw new FileNotFoundException("Cannot read asset " + identifier + "/" + fileName + ": " + e);
            }
            part.renameTo(file);
        }
        // Offset 0 with an unknown length makes the whole file the readable range.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /**
     * Buffers the whole stream in memory, at most 8 KiB per read, until read returns no more
     * bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case METADATA:
                // Follows the platform convention: cursor.dir for a list of rows, cursor.item for
                // a single row.
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // Only names ending in lower-case .png are PNG; every other name, a.PNG included,
                // is reported as WebP.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
