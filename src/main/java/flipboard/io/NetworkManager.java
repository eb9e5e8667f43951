package flipboard.io;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.telephony.TelephonyManager;

import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.CallbackList;
import flipboard.util.DateUtil;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Tracks network connectivity and executes HTTP requests.
 */
public final class NetworkManager {
	/**
	 * Tag for this class's log output; logState calls and the receiver's logging run only while it
	 * is enabled.
	 */
	public static final Log log = Log.getLog("network");

	/**
	 * Set at the start of the constructor, so it refers to the most recently constructed manager.
	 */
	public static NetworkManager instance;

	/**
	 * Timeout in milliseconds handed to response streams.
	 */
	public static final long timeoutMillis = FlipboardManager.useLongTimeouts ? 40000 : 20000;

    // Maximum number of active and spare records to keep around
    private int maxActiveRecords = 50;
    /**
     * The active and spare pools are capped separately, so at most 50 + 150 = 200 records are
     * held.
     */
    private int maxSpareRecords = 150;

    public List<LogEntry> activeRecords;
    public List<LogEntry> spareRecords;
    public ConcurrentHashMap<HttpRequest, LogEntry> recordsByRequest;

	public final HttpClient httpClient;
	private final Context context;
	private final HttpParams requestParams;

	private AtomicInteger activeRequests;
	AtomicInteger activeConnections;

	long totalBytes;

	final ConnectivityManager connectivityManager;
	private final TelephonyManager telephonyManager;

	/**
	 * True when a network connection is available.
	 */
	boolean connected;

	/**
	 * True when network activity is paused.
	 */
	boolean paused;
	private boolean idle;
	private boolean onWifi;
	private String mobileDataSetting;

	private final CallbackList<NetworkManager, Boolean, Boolean> networkListeners;
	private final CallbackList<NetworkManager, Object, Object> networkCallbacks;

	public String locationOverride;

	public static void init() {
	}

	public static void reset() {
	}

	public NetworkManager(Context context) {
        instance = this;
        if (FlipboardManager.instance.networkLoggingEnabled) {
            // The record lists and map exist only if logging was enabled at construction; every
            // use below is guarded by the same flag.
            activeRecords = Collections.synchronizedList(new ArrayList<LogEntry>(maxActiveRecords));
            spareRecords = Collections.synchronizedList(new ArrayList<LogEntry>(maxSpareRecords));
            recordsByRequest = new ConcurrentHashMap<HttpRequest, LogEntry>();
        }

		this.context = context;

		// attach custom user-agent header to requests
		String baseUserAgent = System.getProperty("user.agent");
		String flipboardUserAgent = baseUserAgent + " (FlipboardProxy/1.1; +http://flipboard.com/browserproxy)";
		this.httpClient = AndroidHttpClient.newInstance(flipboardUserAgent);

		SharedPreferences prefs = FlipboardManager.instance.prefs;

		activeRequests = new AtomicInteger();
		activeConnections = new AtomicInteger();
		totalBytes = 0;

		// initialize network connectivity
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		this.connected = activeNetwork != null && activeNetwork.isAvailable();
		// Starts paused, so isAvailable() is false until updateStatus() clears the pause.
		this.paused = true;
		this.onWifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

		// set up network observers
		networkListeners = new CallbackList<NetworkManager, Boolean, Boolean>(this);
		networkCallbacks = new CallbackList<NetworkManager, Object, Object>(this);

		locationOverride = prefs.getString("location_override", null);

		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		mobileDataSetting = prefs.getString("mobile_data", "enabled");

		if (locationOverride != null)
			Log.main.info("location override: %s", new Object[]{locationOverride});

		// set up http parameters for all requests
		HttpClient oldClient = this.httpClient;
		final HttpParams p = oldClient.getParams();
		// Connect and read timeouts are 20000 ms, regardless of the long-timeout flag used for
		// timeoutMillis.
		HttpConnectionParams.setConnectionTimeout(p, 20000);
		HttpConnectionParams.setSoTimeout(p, 20000);
		HttpClientParams.setRedirecting(p, true);

		// set up http parameters used when a request asks to override its own
		this.requestParams = p.copy();
		this.requestParams.setParameter("http.protocol.allow-circular-redirects", true);

		// attach this as a listener for network connectivity intents
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(new ConnectivityReceiver(this), ifilter);

		if (log.isEnabled())
			logState("started");
	}

	public final int getActiveConnections() {
		return activeConnections.get();
	}

	/**
	 * Total bytes counted for posted data and tracked traffic.
	 */
	public final long getTotalBytes() {
		return totalBytes;
	}

	/**
	 * Returns true if connected via wifi, or via cellular while mobile data isn't disabled.
	 */
	public final boolean isOnline() {
		// "disabled" blocks cellular only; "enabled" and "ondemand" both count as online when not
		// on wifi.
		return connected && (onWifi || !"disabled".equals(mobileDataSetting));
	}

	public final boolean isOnWifi() {
		return connected && onWifi;
	}

	/**
	 * Returns true if network activity is paused or the screen is locked.
	 */
	public final boolean isPausedOrLocked() {
		// Same as paused || screen locked; the screen check is made only when not paused.
		return !paused && AndroidUtil.isScreenLocked(context) || paused;
	}

	/**
	 * Returns true if a network of some kind is available and not paused.
	 */
	public final boolean isAvailable() {
		return (isOnline() && !isPausedOrLocked());
	}

	public final boolean isOnDemand() {
		return isOnline() && !isOnWifi() && "ondemand".equals(mobileDataSetting);
	}

	public final String getMobileDataSetting() {
		return mobileDataSetting;
	}

	public final String getNetworkType() {
		if (!isOnline())
			return "none";
		if (isOnWifi())
			return "wifi";
		if (telephonyManager == null)
			return "unknown";
		switch (telephonyManager.getNetworkType()) {
			// Each trailing number is the platform's integer code for that network type.
			case TelephonyManager.NETWORK_TYPE_CDMA: return "cdma"; // 4
			case TelephonyManager.NETWORK_TYPE_GPRS: return "gprs"; // 1
			case TelephonyManager.NETWORK_TYPE_HSDPA: return "hsdpa"; // 8
			case TelephonyManager.NETWORK_TYPE_HSPA: return "hspa"; // 10
			case TelephonyManager.NETWORK_TYPE_HSUPA: return "hsupa"; // 9
			case TelephonyManager.NETWORK_TYPE_UMTS: return "umts"; // 3
			case TelephonyManager.NETWORK_TYPE_EDGE: return "edge"; // 2
			case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT"; // 7
			case TelephonyManager.NETWORK_TYPE_EVDO_0: return "evdo_0"; // 5
			case TelephonyManager.NETWORK_TYPE_EVDO_A: return "evdo_a"; // 6
			case TelephonyManager.NETWORK_TYPE_IDEN: return "iden"; // 11
			case TelephonyManager.NETWORK_TYPE_EVDO_B: return "evdo_b"; // 12
			case TelephonyManager.NETWORK_TYPE_LTE: return "lte"; // 13
			case TelephonyManager.NETWORK_TYPE_EHRPD: return "ehrpd"; // 14
			case TelephonyManager.NETWORK_TYPE_HSPAP: return "hspap"; // 15
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				return "unknown"; // 0
		}
	}

	/**
	 * A null argument fails at newValue.equals.
	 */
	public final synchronized void setMobileDataSetting(String newValue) {
		if (!mobileDataSetting.equals(newValue)) {
			mobileDataSetting = newValue;
			SharedPreferences prefs = FlipboardManager.instance.prefs;
			// "enabled" is the default read in the constructor, so it is stored by removing the
			// key rather than writing it.
			if (newValue.equals("enabled")) {
				newValue = null;
			}
			if (newValue == null) {
				AndroidUtil.commit(prefs.edit().remove("mobile_data"));
			} else {
				AndroidUtil.commit(prefs.edit().putString("mobile_data", newValue));
			}

			logState("mobile " + newValue);
			// Listeners hear the new availability at once, even when connectivity itself did not
			// change.
			networkListeners.notifyObservers(isAvailable(), isOnWifi());
		}
	}

	/**
	 * Both counters must be zero; a running request or an open stream keeps the network from going
	 * idle.
	 */
	final synchronized void notifyIdle() {
		// only idle when no requests or connections are active
		if (activeRequests.get() == 0 && activeConnections.get() == 0) {
			idle = true;
			// notify only if there's a network available
			if (connected) {
				if (log.isEnabled())
					logState("network idle, notifying");
				networkCallbacks.notifyObservers(null, null);
			} else {
				if (log.isEnabled())
					logState("network idle, not connected");
			}
		}
	}

	public final void refreshStatus() {
		updateStatus(connected, false, onWifi);
	}

	public final void refreshStatusIgnoringPause() {
		updateStatus(connected, true, onWifi);
	}

	/**
	 * Sets the network status. The paused value is forced on while the manager's network pause is set.
	 */
	final synchronized void updateStatus(boolean connected, boolean paused, boolean onWifi) {
		// A global network pause overrides the caller, so refreshStatus() cannot unpause while it
		// is set.
		paused = paused || FlipboardManager.instance.networkPaused;

		FlipboardManager.instance.logEvent("Set connected: " + connected);

		// only notify listeners if the values are changing
		if (this.connected != connected || this.paused != paused || this.onWifi != onWifi) {
			this.connected = connected;
			this.paused = paused;
			this.onWifi = onWifi;

			// Callbacks waiting for idle get a chance to run as soon as the network is connected
			// and unpaused.
			if (connected && activeConnections.get() == 0 && !paused)
				notifyIdle();

			if (log.isEnabled())
				logState("network status");

			networkListeners.notifyObservers(isAvailable(), onWifi);
		}
	}

	public final void addListener(final Observer<NetworkManager, Boolean, Boolean> listener) {
		networkListeners.addObserver(listener);
	}

	public final void removeListener(final Observer<NetworkManager, Boolean, Boolean> listener) {
		networkListeners.removeObserver(listener);
	}

	public final void addCallback(final Observer<NetworkManager, Object, Object> callback) {
		networkCallbacks.addObserver(callback);
	}

	/**
	 * Each counted call adds a fixed 10 KiB estimate: three tracked requests add 30720 bytes.
	 * Beacon URLs are left out.
	 */
	public final void countTraffic(String uri) {
		// don't count traffic for beacon requests
		if (!uri.startsWith("https://beacon.flipboard.com/")) {
			totalBytes += 10 * 1024;
		}
	}

	/**
	 * Sends a request to the server and returns the response.
	 */
	public final HttpResponse execute(HttpRequest request) {
		return executeWithDefaults(request);
	}

	/**
	 * Sends a request to the server using the shared HTTP context.
	 */
	public final HttpResponse executeWithDefaults(HttpRequest request) {
		return executeRequest(request, FlipboardManager.instance.getHttpContext(), false, false);
	}

	/**
	 * Sends a request to the server and returns the response. This is a blocking operation.
	 * The provided http context is used for the outgoing request.
	 *
	 * @param request A request to send to the server.
	 * @param overrideRequestParams If true, applies an explicit set of parameters to the request. Otherwise, uses whatever was configured.
	 * @param ignorePauseForThisRequest If true, sends this request even if network use is paused.
	 */
	public final HttpResponse executeRequest(HttpRequest request, HttpContext httpContext, boolean overrideRequestParams, boolean ignorePauseForThisRequest) {
		// Any Throwable, checked or not, escapes through sneakyThrow unwrapped, although no
		// checked exception is declared.
		try {
			// disallow https urls before the clock is set
			if (!FlipboardApplication.instance.isClockSet() && request.getRequestLine().getUri().startsWith("https")) {
				throw new IOException("Date not set, can't do https request");
			}

			// Both early checks run before activeRequests is raised, so a rejected request never
			// touches the counter.
			if (FlipboardManager.instance.networkPaused && !ignorePauseForThisRequest) {
				// if we're on pause, we have to abort
				throw new IOException("network is paused, or data use is restricted");
			}


			// start transfer record
	        LogEntry rec = null;
	        if (FlipboardManager.instance.networkLoggingEnabled) {
	            // If the activeRecords list is completely full, remove the oldest one and reuse it.
	            // If not, check if the spare list is full and reuse its oldest one
	            // Otherwise create a new one

	            if (activeRecords.size() >= maxActiveRecords) {
	                rec = activeRecords.remove(0);
	                rec.reset();
	            } else if (spareRecords.size() >= maxSpareRecords) {
	                rec = spareRecords.remove(0);
	                rec.reset();
	            } else {
	                rec = new LogEntry();
	            }

	            // record init
	            rec.url = request.getRequestLine().getUri();
	            rec.startTime = System.currentTimeMillis();

	            // Move the current record to activeRecordsList, if the log should be kept.
	            // If not, move it to spareList
	            if (rec.shouldKeep()) {
	                activeRecords.add(rec);
	            } else {
	                spareRecords.add(rec);
	            }

	            // for correlating with headers below, as well as stream logging
	            recordsByRequest.put(request, rec);
	        }


			// Raised outside the inner try, and always lowered in its finally, so the count stays
			// balanced on every exception path.
			activeRequests.incrementAndGet();

			HttpResponse result;
			try {

				// only override the request parameters if explicitly asked
				if (overrideRequestParams)
					request.setParams(this.requestParams);
				// Matches getResponseStream, which decodes only gzip and deflate bodies.
				request.addHeader("Accept-Encoding", "gzip, deflate");

				if (locationOverride != null)
					request.addHeader("X-Forwarded-For", locationOverride);

				// Checked after the headers are added, so a request refused offline still carries
				// them.
				if (!isOnline()) {
					throw new NoConnectionException();
				}

				// test timing of the request
				long start = System.currentTimeMillis();


				// proceed with request now!
				result = httpClient.execute((HttpUriRequest) request, httpContext);

	            // store response details
	            if (FlipboardManager.instance.networkLoggingEnabled) {

	                // correlate bodystream for request
	                String uri = request.getRequestLine().getUri();
	                // Only kept records get a body buffer; spare records store timing and status
	                // alone.
	                if ((rec != null) && (rec.shouldKeep()))
	                    rec.body = new ByteArrayOutputStream();

	                // determine log name, if parseable
	                Uri parsedUri = Uri.parse(uri);
	                Header[] jobIDs = result.getHeaders("FL-JOB-ID");
	                if (jobIDs.length != 0) {
	                    String jobID = jobIDs[0].getValue();
	                    if (rec != null) rec.jobId = jobID;
	                    String[] pathSegments = parsedUri.getPath().split("\\/\\d");
	                    String logName = (pathSegments.length != 0) ? pathSegments[0] : uri;
	                }
	            }

				// job done!
				int status = result.getStatusLine().getStatusCode();

				// add byte count of posted data
				long bytes = 0;
				// Only posts answered with status 200 add their entity's declared length to the
				// totals.
				if (status == HttpStatus.SC_OK && request instanceof HttpPost) {
					HttpEntity entity = ((HttpPost) request).getEntity();
					if (entity != null) {
						// An unknown length (-1) counts as none.
						bytes = Math.max(0, entity.getContentLength());
						totalBytes += bytes;
					}
				}


				long elapsedTime = System.currentTimeMillis() - start;

	            // store response and result
	            if (rec != null) {
	                rec.statusCode = status;
	                rec.duration = elapsedTime;
	                rec.bytesSent = bytes;
	                rec.method = request.getRequestLine().getMethod();
	            }
			} catch (IllegalStateException e) {
				// this means the url they passed in was bad
				throw new IOException("invalid url: " + request.getRequestLine().getUri());

			} catch (IOException e) {
				// Uses the connectivity flag at the moment of failure, so an I/O error after the
				// link drops surfaces as NoConnectionException.
				if (!connected) {
					throw new NoConnectionException();
				}
				throw e;
			} finally {
				activeRequests.decrementAndGet();
			}

			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns a decompressed input stream to read the response body content. Handles the case where compression is used.
	 */
	public final InputStream getResponseStream(HttpRequest request, HttpResponse response) {
		try {
			final InputStream responseStream;
			final HttpEntity entity;

			// make sure we're up and running
			if (!isOnline()) {
				throw new NoConnectionException();
			}

			if (response == null) {
				throw new IOException("null response");
			}

			entity = response.getEntity();
			if (entity == null) {
				throw new IOException("null response entity");
			}

			responseStream = entity.getContent();

			InputStream in = responseStream;

			// strip encoding parts
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null) {
				String codecs = contentEncoding.getValue();

				// The whole header must be a single coding, matched case-insensitively; any other
				// value, such as a list of codings, is rejected.
				if (codecs.equalsIgnoreCase("gzip")) {
					in = new GZIPInputStream(in);
				}
				else if (codecs.equalsIgnoreCase("deflate")) {
					in = new InflaterInputStream(in);
				}
				else {
					throw new IOException("unknown content encoding: " + codecs);
				}
			}

			// wrap the stream for tracking
			return new TrackingInputStream(this, request, response, in, timeoutMillis);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final void notifyNetworkInfo() {
		logState("network info");
	}

	/**
	 * Only the connection part is shown when disconnected; wifi, mobile and idle are added only
	 * while connected.
	 */
	public final void logState(String why) {
		StringBuilder s = new StringBuilder();
		s.append(connected ? "connected" : "disconnected");
		if (connected && onWifi)
			s.append(", wifi");
		if (connected && !onWifi) {
			s.append(", mobile");
			if (!mobileDataSetting.equals("enabled")) {
				s.append("=");
				s.append(mobileDataSetting);
			}
		}
		if (connected && idle)
			s.append(", idle");
		if (paused)
			s.append(", paused");
		if (AndroidUtil.isScreenLocked(context))
			s.append(", screenlocked");
		if (!FlipboardManager.instance.hasUser())
			s.append(", nouser");
		if (activeRequests.get() > 0)
			s.append(", requests=").append(activeRequests.get());
		if (activeConnections.get() > 0)
			s.append(", connections=").append(activeConnections.get());
		if (totalBytes > 0)
			s.append(", total=").append(DateUtil.formatBytes(totalBytes));
		log.info("%s: %s", why, s);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
