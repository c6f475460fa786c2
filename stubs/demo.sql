-- Données de démonstration (base fwa) : un administrateur, un utilisateur, trois applications
-- avec leurs domaines, des comptes et un message en cours. @encryptionkey est posé par db.sh.
INSERT IGNORE INTO fwa_adm (LOGIN_ADM, TES_ADM) VALUES ('admin', 'O'), ('cmartinez', 'N');

INSERT IGNORE INTO fwa_uti (ID_UTI, LOGIN_UTI, NOM_UTI, PRENOM_UTI, MAIL_UTI, TES_UTI) VALUES
    (1, 'admin', 'Dupont', 'Alice', 'alice.dupont@fwa.fr', 'O'),
    (2, 'jmartin', 'Martin', 'Jean', 'jean.martin@fwa.fr', 'O'),
    (3, 'cmartinez', 'Martinez', 'Claire', 'claire.martinez@fwa.fr', 'O');

INSERT IGNORE INTO fwa_app (COD_APP, LIB_APP, BD_APP, URL_JNLP, FORMS_ID, TES_APP, ORD_APP) VALUES
    ('APOGEE', 'Apogée', 'APOPROD', 'http://localhost:8080/forms/apogee', 'apogee_prod', 'O', 1),
    ('HARPEGE', 'Harpège', 'HARPPROD', 'http://localhost:8080/forms/harpege', 'harpege_prod', 'O', 2),
    ('SIFAC', 'Sifac', 'SIFPROD', 'http://localhost:8080/forms/sifac', 'sifac_prod', 'N', 3);

INSERT IGNORE INTO fwa_dom (COD_DOM, LIB_DOM, FORM_NAME, TES_DOM, ORD_DOM) VALUES
    ('SCOL', 'Scolarité', 'frm_scol', 'O', 1),
    ('INSC', 'Inscriptions', 'frm_insc', 'O', 2),
    ('ARCH', 'Archives', 'frm_arch', 'N', 3),
    ('RH', 'Ressources humaines', 'frm_rh', 'O', 1),
    ('FIN', 'Finances', 'frm_fin', 'O', 1);

INSERT IGNORE INTO fwa_app_dom (COD_APP, COD_DOM) VALUES
    ('APOGEE', 'SCOL'), ('APOGEE', 'INSC'), ('APOGEE', 'ARCH'), ('HARPEGE', 'RH'), ('SIFAC', 'FIN');

INSERT IGNORE INTO fwa_cpt (LOGIN_CPT, ID_UTI, COD_APP, PWD_CPT, TES_CPT, DAT_FIN_CPT) VALUES
    ('apo_jmartin', 2, 'APOGEE', AES_ENCRYPT('apo2026', @encryptionkey), 'O', NULL),
    ('apo_jmartin_old', 2, 'APOGEE', AES_ENCRYPT('ancien', @encryptionkey), 'N', NULL),
    ('harp_jmartin', 2, 'HARPEGE', AES_ENCRYPT('harp2026', @encryptionkey), 'O', NOW() + INTERVAL 1 YEAR),
    ('sif_jmartin', 2, 'SIFAC', AES_ENCRYPT('sif2026', @encryptionkey), 'O', NULL),
    ('apo_jmartin_2019', 2, 'APOGEE', AES_ENCRYPT('apo2019', @encryptionkey), 'O', '2019-12-31'),
    ('apo_admin', 1, 'APOGEE', AES_ENCRYPT('adm2026', @encryptionkey), 'O', NULL);

INSERT IGNORE INTO fwa_msg (NUM_MSG, COD_APP, LIB_MSG, DAT_DEB_MSG, DAT_FIN_MSG) VALUES
    (1, 'APOGEE', 'Maintenance d''Apogée samedi de 8h à 12h.', NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 30 DAY),
    (2, 'HARPEGE', 'Nouvelle version d''Harpège en service.', NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 30 DAY),
    (3, 'APOGEE', 'Migration d''Apogée terminée.', NOW() - INTERVAL 60 DAY, NOW() - INTERVAL 30 DAY);
