package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.impl.HTMLTools;
import com.braberex.quizzes.impl.HttpImpl;
import com.braberex.quizzes.impl.HttpListener;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInternal;
import com.braberex.quizzes.impl.QuestionRequestImpl;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.ui.controller.PollBraberexCasServiceRequestController;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.quizzes.impl.ui.controller.SendInitialBraberexCasSessionRequestController;
import com.braberex.quizzes.impl.ui.controller.UpdateBraberexCasSessionImageRequestController;
import com.braberex.std.Hash;
import com.braberex.std.Http;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.util.json.JSon;
import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.ImageContainer;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.ProgressCircle;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import java.security.SecureRandom;

/**
 * Text input for a CAS session that edits it through the braberexlauncher service. The server moves a
 * session through the STATE_* codes, and the component polls once a second while that runs. It is
 * its own listener for launch-button actions, for close and remove replies, and for timer ticks.
 */
public class BraberexCasInputComponent extends Component implements ActionListener, HttpListener, TimerTask {

    private static String CLASS_BRABEREX_CAS_INPUT_COMPONENT = "braberexCasInput";
    private static String BRABEREX_CAS_LAUNCH_CAS_BUTTON_LABEL = "runcalculator";
    private static String BRABEREX_CAS_WAITING_FOR_UPDATES_LABEL = "waitingforupdates";
    private static String BRABEREX_CAS_SENDING_INITIAL_SESSION_LABEL = "sendinginitialsession";
    private static String BRABEREX_CAS_ALGORITHM_IMAGE_TOOLTIP_LABEL = "algorithmimagealt";
    /**
     * Used both for the first timer and for each one run() re-arms, so it is the gap between "get"
     * calls.
     */
    private static int POLL_SERVICE_INTERVAL = 1000; // Timer interval in miliseconds.

    public static String ACTION_LAUNCH_BRABEREX_CAS = "launchBraberexCas";

    // Session states.
    private static int STATE_NOT_FOUND = 0;
    private static int STATE_NEW = 1;
    private static int STATE_RECEIVED = 2;
    private static int STATE_CLOSED = 3;

    private Button launchButton;

    private FlowPanel notes;
    private Label currentStatus;
    private ProgressCircle loadingCircle;

    private ImageContainer image;
    private Action changeAction;

    private String sessionId;
    private String value;
    private String language;
    /**
     * Compared with the revision the server returns, and updateSession() accepts only larger ones.
     * This lets stale or repeated poll replies be ignored.
     */
    private int revision; // 0 - Session not found | 1+ Session.
    private int sessionState;

    private boolean pollingService;
    private QuizzesStudioController controller;

    public BraberexCasInputComponent(QuizzesStudioController controller) {
        super();
        addClass(CLASS_BRABEREX_CAS_INPUT_COMPONENT);
        this.controller = controller;

        // A fresh random id per component, so two components never share a server session unless
        // their ids collide by chance.
        sessionId = createSessionId();
        revision = 0;
        value = null;
        language = this.controller.getLanguage();
        pollingService = false;

        launchButton = Button.newWithText(controller.t(BRABEREX_CAS_LAUNCH_CAS_BUTTON_LABEL), new Action(ACTION_LAUNCH_BRABEREX_CAS, null), this);
        launchButton.addClass("quizzesButton");
        launchButton.addClass("buttonContained");
        launchButton.setId("braberexCasLaunchButton");

        loadingCircle = ProgressCircle.newIndeterminate();
        loadingCircle.setVisible(false);

        currentStatus = Label.newWithText("");
        currentStatus.getStyle().setMargin(0, 0, 0, 8);
        currentStatus.setVisible(false);

        notes = new FlowPanel(0);
        notes.getStyle().setMargin(0, 0, 0, 8);
        notes.addComponent(loadingCircle);
        notes.addComponent(currentStatus);

        image = new ImageContainer();
        image.getStyle().setMargin(16, 16, 8, 16);
        image.setTooltip(controller.t(BRABEREX_CAS_ALGORITHM_IMAGE_TOOLTIP_LABEL));

        // value is still null here, so whether the image is fetched depends only on what
        // HTMLTools.emptyCasSession returns for null.
        if (isEmpty()) {
            image.setVisible(false);
        } else {
            callServiceForImageUpdate();
        }
    }

    public Button getButton() {
        return launchButton;
    }

    /**
     * The launch button is composed here, not added as a child, so it is searched explicitly.
     */
    public Component getComponentById(String id) {
        if (launchButton.getComponentById(id) != null) {
            return launchButton;
        }
        return super.getComponentById(id);
    }

    public FlowPanel getNotes() {
        return notes;
    }

    public ImageContainer getImage() {
        return image;
    }

    /**
     * Returns the component's value (cas session text).
     *
     * @return Cas session text.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Null-safe comparison, so setting the same value again (null included) fires no change
        // action.
        if (this.value == null ? value != null : !this.value.equals(value)) {
            this.value = value;

            // Notify the change to anyone who may be listening.
            if (changeAction != null) {
                performAction(changeAction);
            }
        }
    }

    public Action getChangeAction() {
        return changeAction;
    }

    public void setChangeAction(Action changeAction) {
        this.changeAction = changeAction;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        // Throws if language is null. The current language comes from the controller, and nothing
        // in this class sets it to null.
        if (!this.language.equals(language)) {
            this.language = language;

            // Translate session.
            if (!isEmpty()) {
                // Setting the translated text goes through setValue, so listeners see the change
                // before the image is refreshed.
                setValue(translateSession(getValue(), this.language));
            }

            updateSessionImage();
        }
    }

    public boolean isPollingService() {
        return pollingService;
    }

    public void setPollingService(boolean pollingService) {
        this.pollingService = pollingService;
    }

    public boolean isEmpty() {
        return HTMLTools.emptyCasSession(value);
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns a new session id for the braberexlauncher service.
     *
     * @return A session id.
     */
    private String createSessionId() {
        // Create session id.
        SecureRandom random = new SecureRandom();
        // The 8-4-4-4-12 hex groups give a 36-character id such as
        // "3f9a0c1e-7b2d-4e8f-a105-9c3d2b7e6f10". Each digit is drawn on its own from 0 to 15.
        int[] sizes = {8, 4, 4, 4, 12};
        StringBuf buf = new StringBuf();
        for (int i = 0; i < sizes.length; i++) {
            if (i > 0) {
                buf.add("-");
            }
            for (int j = 0; j < sizes[i]; j++) {
                buf.add(StringTools.hex(random.nextInt(16), 0));
            }
        }
        return buf.toString();
    }

    public void callServiceForImageUpdate() {
        // Send the current session so that its image can be updated.
        Hash<String> parameters = new Hash<String>();
        parameters.set("session_id", this.sessionId);
        // Sends the current revision without bumping it, unlike sendInitialSession().
        parameters.set("revision", ("" + this.revision));
        parameters.set("value", this.value);
        
        callService("set", parameters, new UpdateBraberexCasSessionImageRequestController(this));
    }

    /**
     * Updates the algorithm image using braberexlauncher service.
     */
    public void updateSessionImage() {
        // Update image url.
        String url = Quizzes.getInstance().getConfiguration().get("quizzes.braberexlauncher.url") + "/image.png?session_id=" + this.sessionId + "&revision=" + this.revision;
        image.setSource(url);
        image.setVisible(true);
    }

    private void sendInitialSession() {
        // Bumped before sending, so the server's copy starts one revision ahead of what this
        // component last saw. Only a later revision from the server will then be taken back.
        this.revision++;

        // Send initial session to server.
        Hash<String> parameters = new Hash<String>();
        parameters.set("session_id", this.sessionId);
        parameters.set("revision", ("" + this.revision));
        parameters.set("value", this.value);
        
        callService("set", parameters, new SendInitialBraberexCasSessionRequestController(this));
    }

    /**
     * Updates the session.
     *
     * @return true if the revision has been updated, otherwise returns false.
     */
    private boolean updateSession(Hash<Object> response) {
        // Std.parseInt is used on the server's string. A reply with no greater revision, or with
        // no value, leaves the session untouched.
        int revisionCandidate = Std.parseInt(JSon.getString(response.get("revision")));
        if (this.revision < revisionCandidate && response.exists("value")) {
            this.revision = revisionCandidate;
            setValue(JSon.getString(response.get("value")));
            currentStatus.setVisible(true);
            // "${n}" in the translated text becomes the new revision number, e.g. "got session 3".
            currentStatus.setText(StringTools.replace(controller.t("gotsession"), "${n}", ("" + this.revision)));
            return true;
        }

        return false;
    }

    private void callService(String command, Hash<String> parameters, HttpListener listener) {
        Configuration config = Quizzes.getInstance().getConfiguration();
        Http http;

        // With cross-origin calls enabled, the command goes straight to the service URL. Otherwise
        // it goes through the proxy, with service and path as parameters.
        if (config.get("quizzes.crossorigincalls.enabled").equals("true")) {
            http = new HttpImpl(config.get("quizzes.braberexlauncher.url") + "/" + command, listener);
        } else {
            http = new HttpImpl(config.get("quizzes.proxy.url"), listener);
            http.setParameter("service", "braberexlauncher");
            http.setParameter("path", command);
        }

        // Get session request parameters.
        for (Iterator<String> p = parameters.keys(); p.hasNext();) {
            String key = p.next();
            http.setParameter(key, parameters.get(key));
        }
        http.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The true argument is passed to request() on every call. Replies come back through the
        // listener given here, not as a return value.
        http.request(true);
    }

    /**
     * Starts the service polling activity.
     */
    public void pollService() {
        currentStatus.setText(controller.t(BRABEREX_CAS_WAITING_FOR_UPDATES_LABEL));
        currentStatus.setVisible(true);
        loadingCircle.setVisible(true);
        // The flag keeps repeated calls from starting a second timer chain. The status label and
        // spinner are still reset on each call.
        if (!isPollingService()) {
            // If the service is not already polling, poll it.
            setPollingService(true);
            new TimerProxy(POLL_SERVICE_INTERVAL, true, this);
        }
    }

    /**
     * Callback called when the server responds to the session update.
     */
    public void sessionReceived(Hash<Object> data) {
        // Integer.parseInt throws if "state" is missing or not numeric. Any other number falls
        // through to the error branch.
        this.sessionState = Integer.parseInt(JSon.getString(data.get("state")));

        if (sessionState == STATE_NOT_FOUND) {
            // Unavailable session.
            launchButton.setEnabled(true);
        } else if (sessionState == STATE_NEW) {
            // New session.
            loadingCircle.setVisible(true);
            // "received" is sent only when a newer revision was accepted. Duplicate NEW replies
            // therefore do not acknowledge again.
            if (updateSession(data)) {
                // Session updated.
                // Send received by client.
                Hash<String> parameters = new Hash<String>();
                parameters.set("session_id", this.sessionId);
                parameters.set("revision", ("" + this.revision));
                callService("received", parameters, new PollBraberexCasServiceRequestController(this));
            }
        } else if (sessionState == STATE_RECEIVED) {
            // Received session.
            // Lock button.
            launchButton.setEnabled(false);
        } else if (sessionState == STATE_CLOSED) {
            // Closed session.
            updateSession(data);
            launchButton.setEnabled(true);
            loadingCircle.setVisible(false);
            if (!isEmpty()) {
                currentStatus.setVisible(true);
                currentStatus.setText(controller.t("sessionclosed"));
                updateSessionImage();
            } else {
                currentStatus.setVisible(false);
            }
            // Clearing the flag makes the next run() tick skip re-arming, which ends the timer
            // chain.
            setPollingService(false);
        } else {
            // Error.
            launchButton.setEnabled(true);
            currentStatus.setVisible(true);
            currentStatus.setText(controller.t("error"));
            Std.trace(data.get("error"));
        }
    }

    /**
     * Stops polling the server.
     */
    public void stop() {
        // Set polling off.
        setPollingService(false);

        // Update status.
        currentStatus.setText(controller.t("sessionclosed"));

        // Clean session at server.
        Hash<String> parameters = new Hash<String>();
        parameters.set("session_id", this.sessionId);

        // Close while the session is live, and remove once it is closed. A NOT_FOUND or unknown
        // state sends nothing.
        if (sessionState == STATE_NEW || sessionState == STATE_RECEIVED) {
            callService("close", parameters, this);
        } else if (sessionState == STATE_CLOSED) {
            callService("remove", parameters, this);
        }
    }

    /**
     * Translates a braberexCasSession to the desired language.
     *
     * @param braberexCasSession Cas session to translate.
     * @param language Target language.
     * @return Translated session.
     */
    public static String translateSession(String braberexCasSession, String language) {
        // Translate session to the desired language.
        QuizzesImpl qz = (QuizzesImpl) Quizzes.getInstance();
        // Works on a throwaway question, and the service reply overwrites its session text. The
        // call blocks until execute returns.
        QuestionImpl question = ((QuestionInternal) qz.newQuestion()).getImpl();
        question.braberexCasSession = braberexCasSession;
        QuestionRequestImpl translateRequest = qz.newTranslationRequest(question, language);
        question.update(qz.getQuizzesService().execute(translateRequest));
        
        return question.braberexCasSession;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onData(String data) {}

    /**
     * @inheritDoc
     */
    @Override
    public void onError(String error) {}

    /**
     * @inheritDoc
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Action action = event.getAction();
        if (action.getId().equals(ACTION_LAUNCH_BRABEREX_CAS)) {
            // Launch button was pressed.
            currentStatus.setText(controller.t(BRABEREX_CAS_SENDING_INITIAL_SESSION_LABEL));
            currentStatus.setVisible(true);
            sendInitialSession();
            // The launch action is passed on to this component's listeners after the initial
            // session request is sent.
            performAction(action);
            image.setVisible(false);
        }
    }

    /**
     * Callback function triggered by the timer after POLL_SERVICE_INTERVAL miliseconds (1sec) while
     * the service is being polled.
     *
     * @param tp Timer proxy object which triggered the callback.
     */
    @Override
    public void run(TimerProxy tp) {
        // Once a timer has run, it is destroyed, so that it will be created again after POLL_SERVICE_INTERVAL miliseconds.
        if (isPollingService()) {
            Hash<String> parameters = new Hash<String>();
            parameters.set("session_id", this.sessionId);
            parameters.set("revision", ("" + this.revision));
            callService("get", parameters, new PollBraberexCasServiceRequestController(this));
            new TimerProxy(POLL_SERVICE_INTERVAL, true, this);
        }
    }
}
