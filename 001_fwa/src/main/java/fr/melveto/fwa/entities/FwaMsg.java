package fr.melveto.fwa.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "fwa_msg")
@Data
//on utilise les annotations de la spec JPA, autrement dit on est indépendant de Hibernate
public class FwaMsg {
    
    @Id
    @Column(name = "NUM_MSG")
    private int numMsg;

    @Column(name = "COD_APP", length = 14, nullable = false)
    private String codApp;

    @Column(name = "LIB_MSG", nullable = false)
    private String libMsg;

    @Column(name = "DAT_DEB_MSG", nullable = false)
    private Date datDebMsg;

    @Column(name = "DAT_FIN_MSG")
    private Date datFinMsg;

    /**
     * This is a second, read-only mapping of COD_APP. Only codApp is written, so setFwaApp copies
     * the code across.
     */
    @OneToOne
    @JoinColumn(name = "COD_APP", referencedColumnName = "COD_APP", insertable = false, updatable = false)
    private FwaApp fwaApp;

        /**
         * Passing null clears codApp, which COD_APP does not allow. Calling setCodApp alone leaves
         * fwaApp unchanged.
         */
        public void setFwaApp(FwaApp fwaApp) {
        this.fwaApp = fwaApp;
        // Synchronise la valeur de codApp avec l'application associée
        setCodApp((fwaApp != null) ? fwaApp.getCodApp() : null);
    }
    
}
