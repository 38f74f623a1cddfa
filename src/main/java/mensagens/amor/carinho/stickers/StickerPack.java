/*
 * Holds one pack's descriptive fields, its sticker list and the sum of the stickers' sizes, and
 * flattens all of them into a Parcel. The constructor fixes the descriptive fields. The two store
 * links and the stickers are set afterwards, by StickerContentProvider and StickerPackLoader
 * alike.
 */
package mensagens.amor.carinho.stickers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as the sticker provider describes it (see assets/contents.json). It travels to
 * ActivityDetalhesPacote under the "sticker_pack" extra.
 */
public class StickerPack implements Parcelable {

    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    public final String licenseAgreementWebsite;
    public final String imageDataVersion;
    public final boolean avoidCache;
    public final boolean animatedStickerPack;
    /**
     * Not final, because both readers set the links after construction.
     */
    public String androidPlayStoreLink;
    public String iosAppStoreLink;
    /**
     * Starts empty, so getStickers returns an empty list before setStickers is called.
     */
    private List<Sticker> stickers = new ArrayList<>();
    /**
     * Never written to the Parcel; setStickers recomputes it, including when a pack is read back.
     */
    private long totalSize;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,
                       String imageDataVersion, boolean avoidCache, boolean animatedStickerPack) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
        this.animatedStickerPack = animatedStickerPack;
    }

    private StickerPack(Parcel in) {
        // Java evaluates the arguments left to right, so the nine strings and two bytes are read
        // in the order writeToParcel writes them.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readByte() != 0, in.readByte() != 0);
        androidPlayStoreLink = in.readString();
        iosAppStoreLink = in.readString();
        setStickers(in.createTypedArrayList(Sticker.CREATOR));
    }

    /**
     * Also sums the stickers' sizes into the total size.
     */
    public void setStickers(List<Sticker> stickers) {
        // The given list is kept, not copied, and the total is taken now. Stickers of 1200 and 800
        // bytes give 2000, and a size changed later is not counted. A null list throws in the
        // loop.
        this.stickers = stickers;
        totalSize = 0;
        for (Sticker sticker : stickers) {
            totalSize += sticker.size;
        }
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(imageDataVersion);
        // Booleans travel as one byte, 1 or 0, and are read back as != 0.
        dest.writeByte((byte) (avoidCache ? 1 : 0));
        dest.writeByte((byte) (animatedStickerPack ? 1 : 0));
        dest.writeString(androidPlayStoreLink);
        dest.writeString(iosAppStoreLink);
        // Each sticker goes through Sticker.writeToParcel; createTypedArrayList reads them back
        // with Sticker.CREATOR.
        dest.writeTypedList(stickers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
