/*
 * Holds one Contact Us message as a bean with a public no-argument constructor and a getter and
 * setter per field, so a snapshot can be mapped into it by property name. The spelling massage is
 * the stored key as well: DrawerTest reads message.get("massage").
 */
package in.elsatec.elsatec;

/**
 * One Contact Us message, read from util/contactUs/<contactUsId>. reply stays null until one is
 * written.
 */
public class ContactUs {
    private String userUid, contactUsId, title, massage, reply;

    public ContactUs() {
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getContactUsId() {
        return contactUsId;
    }

    public void setContactUsId(String contactUsId) {
        this.contactUsId = contactUsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMassage() {
        return massage;
    }

    public void setMassage(String massage) {
        this.massage = massage;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
