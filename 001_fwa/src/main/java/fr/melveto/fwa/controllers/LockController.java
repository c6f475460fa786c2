package fr.melveto.fwa.controllers;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Cree un verrou sur les UI.
 */
@Component
public class LockController {
	@Resource
	private transient ApplicationContext applicationContext;
	@Resource
	private transient SessionController sessionController;

	// uses a thread safe map, because will most likely be used from multiple
	// threads in UIs
	private Map<Object, UI> locks = new ConcurrentHashMap<>();

	/**
	 * Retourne la liste de tous les locks d'in UI.
	 *
	 * @param ui
	 *            UI concernee
	 * @return liste de tous les locks d'in UI.
	 */
	public List<Object> getUILocks(UI ui) {
		// Matches by UI identity, not equals(), so only locks taken by this exact UI instance are
		// listed.
		List<Object> uiLocks = new ArrayList<>();
		for (Map.Entry<Object, UI> entry : locks.entrySet()) {
			if (entry.getValue() == ui) {
				uiLocks.add(entry.getKey());
			}
		}
		return uiLocks;
	}

	/**
	 * Cree un lock pour l'objet en parametre.
	 *
	 * @param obj
	 *            objet a locker
	 * @return true si le lock a reussi, false sinon.
	 */
	public synchronized boolean getLock(Object obj) {
		// The object is a map key, and ConcurrentHashMap rejects null keys.
		if (obj == null) {
			throw new IllegalArgumentException("obj ne peut être null.");
		}
		UI lockUI = locks.get(obj);

		// Regarde si un lock existe pour l'objet.
		if (lockUI != null && lockUI != UI.getCurrent()
				&& sessionController.isUIStillActive(lockUI)) {
			return false;
		}
		locks.put(obj, UI.getCurrent());
		return true;
	}

	/**
	 * Cree un lock pour l'objet en parametre ou affiche un message si le lock
	 * echoue.
	 *
	 * @param obj
	 *            objet a locker
	 * @param msgIfAlreadyLocked
	 *            message a afficher si le lock echoue
	 * @return true si le lock a reussi, false sinon.
	 */
	public boolean getLockOrNotify(Object obj, String msgIfAlreadyLocked) {
		boolean ret = getLock(obj);
		if (!ret) {
			// Without a custom message, the default one names the user who holds the lock.
			if (!StringUtils.hasText(msgIfAlreadyLocked)) {
				msgIfAlreadyLocked = applicationContext.getMessage(
						"lock.alreadyLocked",
						new Object[] { getUserNameFromLock(obj) },
						Locale.getDefault());
			}
			Notification.show(msgIfAlreadyLocked, Notification.Type.WARNING_MESSAGE);
		}
		return ret;
	}

	/**
	 * Supprime le verrou pour l'objet donné.
	 *
	 * @param obj
	 *            objet a deverouiller
	 */
	public void removeLock(Object obj) {
		locks.remove(obj);
	}

	/**
	 * Supprime le verrou pour l'objet donné si c'est l'UI courant qui l'a
	 * cree.
	 *
	 * @param obj
	 *            objet a deverouiller
	 */
	public void releaseLock(Object obj) {
		// Only the owning UI releases here; removeLock drops the lock whoever holds it.
		if (locks.get(obj) == UI.getCurrent()) {
			removeLock(obj);
		}
	}
	
	/**
	 * Retourne l'utilisateur qui a locke un objet.
	 *
	 * @param obj
	 *            objet a locker
	 */
	public String getUserNameFromLock(Object obj) {
		UI lockUi = locks.get(obj);
		if (lockUi != null) {
			// Reads the UserDetails that SessionController.registerSession stored on the session.
			// Returns null when the object is not locked.
			return ((UserDetails) lockUi.getSession().getAttribute(UserDetails.class)).getUsername();
		} else {
		    return null;
		}
	}
}
