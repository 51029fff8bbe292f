/*
 * Stand-in, under Robolectric, for the phone's call log: authority call_log,
 * content://call_log/calls, columns _id, number, date, duration, type.
 */
package phone;

public class CallLogProvider extends PhoneTableProvider {

    public CallLogProvider() {
        super("calls", "number TEXT, date INTEGER, duration INTEGER, type INTEGER");
    }
}
