/*
 * Describes one worker menu entry: a title tied to an ERP document type, a document type id and an
 * optional color, with plain getters and setters. It is Parcelable. writeToParcel emits the five
 * fields in declaration order, and the Parcel constructor reads them back in that same order,
 * which must stay aligned when fields are added. The color is a boxed Integer, so it may be null.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkerMenu implements Parcelable {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private int id_worker_menu;
    private String erpDocumentType;
    private String title;
    private int id_document_type;
    private Integer worker_menu_color;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Setter & Getters">
    public int getId_worker_menu() {
        return id_worker_menu;
    }

    public void setId_worker_menu(int id_worker_menu) {
        this.id_worker_menu = id_worker_menu;
    }

    public String getErpDocumentType() {
        return erpDocumentType;
    }

    public void setErpDocumentType(String erpDocumentType) {
        this.erpDocumentType = erpDocumentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId_document_type() {
        return id_document_type;
    }

    public void setId_document_type(int id_document_type) {
        this.id_document_type = id_document_type;
    }

    public Integer getWorker_menu_color() {
        return worker_menu_color;
    }

    public void setWorker_menu_color(Integer worker_menu_color) {
        this.worker_menu_color = worker_menu_color;
    }
    // </editor-fold>


    public WorkerMenu() {

    }

    /**
     * Android looks up CREATOR to rebuild WorkerMenu objects from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<WorkerMenu> CREATOR = new Creator<WorkerMenu>() {
        @Override
        public WorkerMenu createFromParcel(Parcel in) {
            return new WorkerMenu(in);
        }

        @Override
        public WorkerMenu[] newArray(int size) {
            return new WorkerMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id_worker_menu);
        dest.writeString(this.erpDocumentType);
        dest.writeString(this.title);
        dest.writeInt(this.id_document_type);
        // writeValue rather than writeInt keeps a null color intact, and the constructor casts
        // readValue back to Integer.
        dest.writeValue(this.worker_menu_color);
    }

    protected WorkerMenu(Parcel in) {
        this.id_worker_menu = in.readInt();
        this.erpDocumentType = in.readString();
        this.title = in.readString();
        this.id_document_type = in.readInt();
        this.worker_menu_color = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
