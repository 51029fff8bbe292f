/*
 * Stand-in, under Robolectric, for the phone's SMS store: authority sms, content://sms,
 * columns _id, address, date, type, body.
 */
package phone;

public class SmsProvider extends PhoneTableProvider {

    public SmsProvider() {
        super("sms", "address TEXT, date INTEGER, type INTEGER, body TEXT");
    }
}
