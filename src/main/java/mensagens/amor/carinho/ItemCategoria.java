/*
 * Holds one immutable category value and carries it between screens in two ways: through a Parcel
 * for intent extras, and through Java serialization when the category list travels inside a Midia.
 */
package mensagens.amor.carinho;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A category ("chave"): id, name and type (0 a group title, 1 a category). Parcelable for the
 * "chaves" intent extras, Serializable inside a Midia.
 */
public class ItemCategoria implements Parcelable, Serializable {
    /**
     * All three fields are final and only set in the constructor, so an instance never changes
     * after it is built or read back.
     */
    private final int id;
    private final String nome;
    private final int tipo;

    public ItemCategoria(int id, String nome, int tipo) {
        this.id = id;
        this.nome = nome;
        this.tipo = tipo;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public int getType() {
        return tipo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, name, type) must match what createFromParcel reads; swapping the
        // two ints on one side would go unnoticed and silently exchange id and type.
        dest.writeInt(id);
        dest.writeString(nome);
        dest.writeInt(tipo);
    }

    public static final Creator<ItemCategoria> CREATOR = new Creator<ItemCategoria>() {
        @Override
        public ItemCategoria createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the same id, name, type
            // order that writeToParcel used.
            return new ItemCategoria(in.readInt(), in.readString(), in.readInt());
        }

        @Override
        public ItemCategoria[] newArray(int size) {
            return new ItemCategoria[size];
        }
    };
}
