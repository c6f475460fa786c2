package fr.melveto.fwa.controllers;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

/**
 * Gere les sessions utilisateurs
 *
 */
@Component
public class SessionController {
	@Resource
	private transient ApplicationContext applicationContext;

	@Resource
	private transient UserController userController;

	/**
	 * Copy-on-write lets lock checks iterate the list while other threads register sessions.
	 */
	private List<VaadinSession> activeSessions = new CopyOnWriteArrayList<>();
	/**
	 * Cleanup runs at most once every 5000 ms, because it scans every UI of every session.
	 */
	private static final long minCleanInterval = 5000;
	private long lastCleanTimestamp = System.currentTimeMillis();

	/**
	 * Retourne la liste de toutes les sessions utilisateurs actives.
	 * 
	 * @return liste de toutes les sessions utilisateurs actives.
	 */
	public List<VaadinSession> getActiveSessions() {
		cleanActiveSessions();
		return activeSessions;
	}

	/**
	 * Ajoute une session utilisateur a la liste des sessions actives.
	 * 
	 * @param session
	 *            session utilisateur
	 */
	public void registerSession(VaadinSession session) {
		// Registering the same session twice does nothing, so the stored user is the one current
		// at first registration.
		if (!activeSessions.contains(session)) {
			activeSessions.add(session);
			// LockController later reads this attribute to name a lock's owner.
			session.setAttribute(UserDetails.class,
					userController.getCurrentUser());
		}
	}

	/**
	 * Supprime les sessions utilisateurs qui ne sont plus actives de la liste.
	 */
	private void cleanActiveSessions() {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis < lastCleanTimestamp + minCleanInterval) {
			return;
		}
		lastCleanTimestamp = currentTimeMillis;

		List<VaadinSession> sessionsToRemove = new ArrayList<>();
		for (VaadinSession session : activeSessions) {
			if (!isSessionActive(session)) {
				sessionsToRemove.add(session);
			}
		}

		activeSessions.removeAll(sessionsToRemove);
	}

	/**
	 * Retourne true si la session en parametre est encore active.
	 * 
	 * @param session
	 *            session a tester
	 * @return true si la session en parametre est encore active, false sinon.
	 */
	private boolean isSessionActive(VaadinSession session) {
		if (session.isClosing()) {
			return false;
		}
		// multiply a bit for timeout
		long lastActiveTimeStamp = System.currentTimeMillis()
				- (session.getService().getDeploymentConfiguration()
						.getHeartbeatInterval() * 3100);

		// One live UI is enough to keep the whole session active.
		for (UI ui : session.getUIs()) {
			if (!(ui.isClosing())
					&& lastActiveTimeStamp < ui.getLastHeartbeatTimestamp()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retourne true si l'UI en parametre est encore active.
	 * 
	 * @param ui
	 *            UI a tester
	 * @return true si l'UI en parametre est encore active, false sinon.
	 */
	public boolean isUIStillActive(UI ui) {
		// A UI whose session was never registered, or has been cleaned out, is reported inactive
		// even if its heartbeat is recent.
		cleanActiveSessions();
		return !(ui.isClosing()) && !isUITimedOut(ui)
				&& activeSessions.contains(ui.getSession());
	}

	/**
	 * Retourn true si l'UI en parametre a expire.
	 * 
	 * @param ui
	 *            UI
	 * @return true si l'UI en parametre a expire, false sinon.
	 */
	private boolean isUITimedOut(UI ui) {
		// Uses the same 3.1-interval heartbeat window as isSessionActive.
		long lastActiveTimeStamp = System.currentTimeMillis()
				- (ui.getSession().getService().getDeploymentConfiguration()
						.getHeartbeatInterval() * 3100);
		return ui.getLastHeartbeatTimestamp() < lastActiveTimeStamp;
	}
}
