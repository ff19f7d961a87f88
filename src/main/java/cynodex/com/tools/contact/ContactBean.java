/*
 * Holds one contact and can cross Parcel boundaries; writeToParcel and the Parcel constructor must
 * keep the same field order: name, phone, photo, sort letter, type. setName keeps the sort letter
 * in step with the name, and ContactsComparator orders contacts by it.
 */
package cynodex.com.tools.contact;

import android.os.Parcel;
import android.os.Parcelable;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * A phone book entry. Setting the name also sets the sort letter: the upper-cased first letter of
 * the name's pinyin spelling, or "#" when it does not start with A to Z.
 */
public class ContactBean implements Parcelable {
    private String name;
    private String phone;
    private String photoUri;
    /**
     * Default for contacts built without a name.
     */
    private String sortLetters = "#";
    private int type;

    public ContactBean() {
    }

    public ContactBean(String name, String phone) {
        setName(name);
        this.phone = phone;
    }

    protected ContactBean(Parcel in) {
        name = in.readString();
        phone = in.readString();
        photoUri = in.readString();
        // Restored as written, not recomputed from the name.
        sortLetters = in.readString();
        type = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.sortLetters = sortLetterOf(name);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    private static String sortLetterOf(String name) {
        if (name == null || name.trim().isEmpty())
            return "#";
        // Only the first character after trimming counts.
        char c = name.trim().charAt(0);
        // pinyin4j gives readings with tone digits, such as zhang1, and null for characters that
        // are not Chinese; the first reading's first letter is used.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        // A character without a reading stands for itself. Examples: "anna" gives A, "3rd" gives
        // #.
        String first = pinyin != null && pinyin.length > 0 ? pinyin[0].substring(0, 1) : String.valueOf(c);
        first = first.toUpperCase();
        return first.matches("[A-Z]") ? first : "#";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(photoUri);
        dest.writeString(sortLetters);
        dest.writeInt(type);
    }

    public static final Creator<ContactBean> CREATOR = new Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel in) {
            return new ContactBean(in);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };
}
