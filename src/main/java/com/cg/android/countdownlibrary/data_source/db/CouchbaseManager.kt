/*
 * Opens one local Couchbase Lite database, syncs it with a remote gateway through one push and one
 * pull replication, and maps documents to models through a shared Jackson ObjectMapper. The
 * constructor builds everything in a fixed order: open the database, register the push filter,
 * pick credentials, create both replications, wire them to the filter and credentials, then
 * configure the mapper. Callers reach the single instance through getInstance and start sync with
 * channel ids. Sync either goes straight to continuous mode, or runs a one-shot pull and push that
 * hands over to continuous mode once the pull stops. Reads, view queries and transactional saves
 * all go to the same database.
 */
package com.cg.android.countdownlibrary.data_source.db

import android.content.Context

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.auth.InterfaceNetworkCallback
import com.cg.android.countdownlibrary.utils.CommonModelUtils
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseOptions
import com.couchbase.lite.Document
import com.couchbase.lite.Manager
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query
import com.couchbase.lite.QueryEnumerator
import com.couchbase.lite.ReplicationFilter
import com.couchbase.lite.TransactionalTask
import com.couchbase.lite.UnsavedRevision
import com.couchbase.lite.View
import com.couchbase.lite.android.AndroidContext
import com.couchbase.lite.auth.Authenticator
import com.couchbase.lite.auth.AuthenticatorFactory
import com.couchbase.lite.replicator.Replication
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

import java.net.URL

/**
 * A singleton manager for CouchBase
 * Access this object and do not override/use actual lib objects
 */
class CouchbaseManager private constructor(context: Context) {
    val mManager: Manager
    private val mDatabase: Database

    /**
     * Read by replicationFilter for every revision the push replication considers. While it is
     * null, every revision is pushed.
     */
    private var mListener: FilterListener? = null

    private var mAuthenticator: Authenticator? = null
    private val mPush: Replication
    private val mPull: Replication
    val objectMapper: ObjectMapper

    /**
     * Declared before init because initializers and init blocks run in source order, so
     * setupDatabase finds this lambda already set. Replacing it later takes effect only if
     * setupDatabase is called again.
     */
    internal var replicationFilter: ReplicationFilter = ReplicationFilter { revision, _ ->
        mListener?.canDocumentBePushed(revision.document)
                ?: true
    }

    /**
     * Both change listeners are no-ops that setupReplication adds to the replications. Reassigning
     * one later has no effect unless setupReplication runs again.
     */
    internal var replicationPushChangeListener: Replication.ChangeListener = Replication.ChangeListener { }

    internal var replicationPullChangeListener: Replication.ChangeListener = Replication.ChangeListener { }

    init {
        mManager = Manager(AndroidContext(context), Manager.DEFAULT_OPTIONS)
        val options = DatabaseOptions().apply {
            create = true
            storageType = STORAGE_TYPE
        }
        mDatabase = mManager.openDatabase(DATABASE_NAME, options)
        // The filter must be registered under its name before setupReplication points the push
        // replication at that name.
        setupDatabase()
        // Must run before setupReplication, which copies mAuthenticator onto both replications; in
        // the other order they would get null.
        initAuthenticator()
        mPush = mDatabase.createPushReplication(syncURL)
        mPull = mDatabase.createPullReplication(syncURL)
        setupReplication()

        objectMapper = ObjectMapper()
        setupObjectMapper()
    }

    /**
     * The countdown.sync.url system property overrides the URL picked by the production flag. Any
     * exception while building the URL, such as a malformed value, leaves the result null.
     */
    private val syncURL: URL?
        get() {
            var url: URL? = null
            try {
                url = URL(System.getProperty("countdown.sync.url", if (CommonConstants.USE_PRODUCTION_SERVERS)
                    SYNC_URL_HTTP_PROD
                else
                    SYNC_URL_HTTP))
            } catch (e: Exception) {
            }

            return url
        }

    fun setupDatabase() {
        mDatabase.setFilter("PushFilter", replicationFilter)
    }

    /**
     * Uses the same production flag as syncURL, so the default URL and credentials are chosen
     * together. The system property override changes only the URL.
     */
    internal fun initAuthenticator() {
        if (CommonConstants.USE_PRODUCTION_SERVERS) {
            mAuthenticator =
                    AuthenticatorFactory.createBasicAuthenticator(SYNC_USERNAME_PROD, SYNC_PASSWORD_PROD)
        } else {
            mAuthenticator =
                    AuthenticatorFactory.createBasicAuthenticator(SYNC_USERNAME, SYNC_PASSWORD)
        }
    }

    internal fun setupReplication() {
        mPush.addChangeListener(replicationPushChangeListener)
        // Refers to the filter by the name registered in setupDatabase, so the two strings must
        // match.
        mPush.filter = "PushFilter"
        mPush.isContinuous = true
        mPush.authenticator = mAuthenticator

        mPull.addChangeListener(replicationPullChangeListener)
        mPull.isContinuous = true
        mPull.authenticator = mAuthenticator
    }

    /**
     * Deserialization ignores unknown properties and invalid subtypes instead of failing.
     * Serialization leaves out null fields, and dates are read and written with the database date
     * pattern.
     */
    internal fun setupObjectMapper() {
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        objectMapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false)
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
        val dateFormatter = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        objectMapper.dateFormat = dateFormatter
    }

    /**
     * The pull starts whenever canSync allows, and the push is added only when canPush allows. The
     * result reports whether sync was started.
     */
    fun startSync(mChannelIds: List<String>): Boolean {
        if (canSync()) {
            startContinuousPull(mChannelIds)
            if (canPush()) {
                startContinuousPush()
            }
            return true
        } else {
            return false
        }
    }

    /**
     * The listener is added before the one-shot pull starts, so its stop event cannot be missed.
     * The callback fires once: onFailed right away when sync is not allowed, otherwise on the
     * first stopped status.
     */
    fun startInitialSync(mChannelIds: List<String>, interfaceNetworkCallback: InterfaceNetworkCallback?): Boolean {
        if (canSync()) {
            // Once the one-shot pull finishes, switch over to continuous sync
            mPull.addChangeListener(object : Replication.ChangeListener {
                override fun changed(changeEvent: Replication.ChangeEvent) {
                    // Only the stopped status counts as done. A one-shot pull that stops after an
                    // error reports onFailed instead of onSuccess.
                    if (changeEvent.status == Replication.ReplicationStatus.REPLICATION_STOPPED) {
                        if (changeEvent.error != null) {
                            interfaceNetworkCallback?.onFailed()
                        } else {
                            interfaceNetworkCallback?.onSuccess()
                        }
                        // Removed before the handover so that later stops of the continuous pull
                        // don't rerun it or call the callback again.
                        mPull.removeChangeListener(this)
                        startContinuousPull(mChannelIds)
                        if (canPush()) {
                            startContinuousPush()
                        }
                    }
                }
            })

            startNonContinuousPull(mChannelIds)
            if (canPush()) {
                startNonContinuousPush()
            }

            return true
        } else {
            interfaceNetworkCallback?.onFailed()
            return false
        }
    }


    fun stopSync() {
        stopPush()
        stopPull()
    }

    fun startContinuousPush() {
        mPush.isContinuous = true
        mPush.start()
    }

    /**
     * Limits the pull to the given channels. The flag and channels are set before start so that
     * this run uses them.
     */
    fun startContinuousPull(mChannelIds: List<String>) {
        mPull.isContinuous = true
        mPull.channels = mChannelIds
        mPull.start()
    }

    fun startNonContinuousPush() {
        mPush.isContinuous = false
        // Stopping first restarts a replication that is already running, so it picks up the
        // one-shot setting.
        mPush.stop()
        mPush.start()
    }

    fun startNonContinuousPull(mChannelIds: List<String>) {
        mPull.isContinuous = false
        mPull.channels = mChannelIds
        mPull.stop()
        mPull.start()
    }

    fun stopPush() {
        mPush.stop()
    }

    fun stopPull() {
        mPull.stop()
    }

    fun getDocumentWithId(documentId: String): Document? {
        return mDatabase.getDocument(documentId)
    }

    /**
     * Like getDocumentWithId, a missing id gives a new document with that id, so the returned id
     * matches documentId. A blank id, as a new model has, gives a document with a generated id.
     */
    fun getDocumentWithIdAndCreateDocIfNeeded(documentId: String): Document {
        var document = mDatabase.getExistingDocument(documentId)
        if (document == null) {
            document = if (documentId.isEmpty()) mDatabase.createDocument() else mDatabase.getDocument(documentId)
        }
        return document
    }

    /**
     * True when the map holds a non-null value under markDocDeletedDate; a missing key and an
     * explicit null both give false.
     */
    fun markDeleted(document: Map<String, Any>): Boolean? {
        val isDeleted = document["markDocDeletedDate"] != null
        return isDeleted
    }

    /**
     * Indexes every document with a non-null type, emitting the whole document as both key and
     * value. The map is set only when the view has none, and the version string tells Couchbase
     * Lite when to rebuild the index.
     */
    fun allMarkDeletedQuery(): Query {
        val viewQuery = mDatabase.getView("allMarkDeletedQuery")
        if (viewQuery.map == null) {
            viewQuery.setMap(Mapper { document, emitter ->
                val type = document["type"] as String?
                if (type != null) {
                    emitter.emit(document, document)
                }
            }, "1")
        }
        return viewQuery.createQuery()
    }

    /**
     * Any exception from building or running the query gives null, so callers must tell null apart
     * from an empty result.
     */
    fun markDeletedDocuments(): QueryEnumerator? = try {
        allMarkDeletedQuery().run()
    } catch (e: Exception) {
        null
    }

    /**
     * Same as allMarkDeletedQuery, but for documents whose type is missing or null, with its own
     * map version.
     */
    fun allEmptyDocTypeQuery(): Query {
        val viewQuery = mDatabase.getView("allEmptyDocTypeQuery")
        if (viewQuery.map == null) {
            viewQuery.setMap(Mapper { document, emitter ->
                val type = document["type"] as String?
                if (type == null) {
                    emitter.emit(document, document)
                }
            }, "2")
        }
        return viewQuery.createQuery()
    }

    fun allEmptyDoc(): QueryEnumerator? = try {
            allEmptyDocTypeQuery().run()
    } catch (e: Exception) {
        null
    }

    fun createDocument(): Document = mDatabase.createDocument()
    fun getView(viewString: String): View = mDatabase.getView(viewString)
    fun createAllDocumentsQuery(): Query = mDatabase.createAllDocumentsQuery()

    companion object {

        private var sharedInstance: CouchbaseManager? = null
        val DATABASE_NAME = "family-organizer-cb"
        val DATABASE_NAME_SYNC_TEMP = "family-organizer-cb-temp"
        val DEFAULT_SYNCED_EMAIL = "DEFAULT_SYNCED_EMAIL"
        val DEFAULT_CBL_CHANNEL_ID = "DEFAULT_CBL_CHANNEL_ID"
        private val TAG = "CouchbaseEvents"

        private val STORAGE_TYPE = "SQLite"

        private val SYNC_URL_HTTP = "http://203.0.113.10:4984/family_organizer/"
        private val SYNC_USERNAME = ""
        private val SYNC_PASSWORD = ""
        private val SYNC_URL_HTTP_PROD = "https://sync-gateway.example/family_organizer"
        private val SYNC_USERNAME_PROD = "SYNC_USERNAME_PLACEHOLDER"
        private val SYNC_PASSWORD_PROD = "SYNC_PASSWORD_PLACEHOLDER"

        // Builds the instance lazily on the first call; the context passed on later calls is
        // ignored.
        fun getInstance(context: Context): CouchbaseManager {
            if (sharedInstance == null) {
                sharedInstance = CouchbaseManager(context)
            }
            return sharedInstance as CouchbaseManager
        }
    }

    fun setListener(listener: FilterListener) {
        mListener = listener
    }

    fun canSync(): Boolean {
        return true
    }

    fun canPush(): Boolean {
        return true
    }

    private fun syncComplete() {
    }


    /**
     * Saves the revisions in list order inside one transaction. The first CouchbaseLiteException
     * calls onFailed and returns false, which rolls the transaction back. For three revisions
     * where the second fails, the first save is undone, onFailed runs once and onSuccess never. On
     * success the callback gets the saved ids in input order, and it runs inside the transaction,
     * before the commit.
     */
    fun runInTransaction(unsavedRevisionList: List<UnsavedRevision>, transactionCallback: TransactionCallback?) {
        mDatabase.runInTransaction(object : TransactionalTask {
            override fun run(): Boolean {
                val savedRevisionList = ArrayList<String>()
                for (unsavedRevision in unsavedRevisionList) {
                    try {
                        savedRevisionList.add(unsavedRevision.save().document.id)
                    } catch (ce: CouchbaseLiteException) {
                        transactionCallback?.onFailed()
                        return false
                    }

                }
                transactionCallback?.onSuccess(savedRevisionList = savedRevisionList)
                return true
            }

        })
    }

    /**
     * Runs the caller's task as one transaction; if the task returns false, everything it saved is
     * rolled back.
     */
    fun runAsBatch(task: TransactionalTask) {
        mDatabase.runInTransaction(task)
    }
}
