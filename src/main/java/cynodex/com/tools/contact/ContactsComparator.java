package cynodex.com.tools.contact;

import java.util.Comparator;

/**
 * Orders contacts by sort letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class ContactsComparator implements Comparator<ContactBean> {

    @Override
    public int compare(ContactBean o1, ContactBean o2) {
        String s1 = o1.getSortLetters();
        String s2 = o2.getSortLetters();
        boolean other1 = "#".equals(s1);
        boolean other2 = "#".equals(s2);
        if (other1 != other2)
            return other1 ? 1 : -1;
        return s1.compareTo(s2);
    }
}
