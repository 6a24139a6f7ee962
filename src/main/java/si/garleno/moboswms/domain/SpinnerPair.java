/*
 * Pairs a string value with an int id, both freely mutable; the id reads 0 until set.
 */
package si.garleno.moboswms.domain;

public class SpinnerPair {

    private String _value;
    private int _id;

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
