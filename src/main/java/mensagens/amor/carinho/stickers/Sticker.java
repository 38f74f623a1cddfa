/*
 * Holds one sticker and writes it to a Parcel as its name, its emoji list and its size, in that
 * order, which the private constructor reads back in the same order.
 */
package mensagens.amor.carinho.stickers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker of a pack: its file name inside the pack's folder, its emojis and its size in bytes.
 */
public class Sticker implements Parcelable {

    public final String imageFileName;
    public final List<String> emojis;
    /**
     * Stays 0 until setSize is called. StickerPack adds the sizes up only when its list is set, so
     * a size set later is not counted in the pack's total.
     */
    public long size;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    private Sticker(Parcel in) {
        imageFileName = in.readString();
        emojis = new ArrayList<>();
        in.readStringList(emojis);
        size = in.readLong();
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
