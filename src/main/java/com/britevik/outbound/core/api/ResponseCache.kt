package com.britevik.outbound.core.api

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.File
import java.security.MessageDigest

/**
 * On-device copy of page-shaped reads (flights, hotel stays, trips, ...). All records live under
 * an app-private subdirectory: one directory per resource, one JSON file per query or
 * single-record read.
 *
 * The store path writes bytes exactly as given and the load path returns them unchanged.
 *
 * Sign-out purges every OWNED record (one carrying a non-empty userId/accountId/profileId) plus
 * the conversations and messages resources, while unowned records stay. [init] must run before
 * first use.
 */
class ResponseCache private constructor(private val root: File) {
  private val mutex = Mutex()

  data class Cached(val body: String, val storedAtMillis: Long)

  /** Persist [body] for ([resource], [key]). No-op for resources outside the cacheable set.
   *  Writes go through a temp file plus a rename onto the target. */
  suspend fun store(body: String, resource: String, key: String) = withContext(Dispatchers.IO) {
    if (resource !in CACHEABLE_RESOURCES) return@withContext
    mutex.withLock {
      val target = location(resource, key)
      target.parentFile?.mkdirs()
      val tmp = File(target.parentFile, target.name + ".tmp")
      tmp.writeText(body)
      // load takes no lock. Replacing the target by rename means a reader sees either the old file
      // or the complete new one, never a half-written body.
      tmp.renameTo(target)
    }
  }

  /** The stored body plus when it was written, or null if nothing was cached. Populates
   *  storedAtMillis from the file's lastModified; an unreadable file reads as a miss. */
  suspend fun load(resource: String, key: String): Cached? =
      withContext(Dispatchers.IO) {
        val file = location(resource, key)
        if (!file.exists()) return@withContext null
        try {
          Cached(body = file.readText(), storedAtMillis = file.lastModified())
        } catch (_: Throwable) {
          null
        }
      }

  /** Drop every stored record (all resources, all keys). */
  suspend fun clearAll(): Boolean =
      withContext(Dispatchers.IO) {
        mutex.withLock {
          // The Boolean returned is the result of mkdirs on the recreated root.
          root.deleteRecursively()
          root.mkdirs()
        }
      }

  /** Selective sign-out purge: remove every OWNED record (an OWNER_FIELD present with a
   *  non-empty value) and drop every record in a CLEAR_ON_SIGN_OUT resource, keeping unowned
   *  records. Corrupt files are deleted. */
  suspend fun purgeOwnedRecords() =
      withContext(Dispatchers.IO) {
        mutex.withLock {
          // A missing or unlistable root means nothing is cached, so there is nothing to purge.
          val resourceDirs = root.listFiles() ?: return@withLock
          for (resourceDir in resourceDirs) {
            // Behaviour-owned resource: every record goes.
            if (resourceDir.name in CLEAR_ON_SIGN_OUT) {
              resourceDir.deleteRecursively()
              continue
            }
            // Plain files directly under root return null here and are skipped.
            val entries = resourceDir.listFiles() ?: continue
            for (entry in entries) {
              val element: JsonElement? =
                  try {
                    // A read failure is treated like a parse failure, so that file is deleted too.
                    lenientJson.parseToJsonElement(entry.readText())
                  } catch (_: Throwable) {
                    null
                  }
              // Unparseable (any shape): leave no trace.
              if (element == null) {
                entry.delete()
                continue
              }
              if (element is JsonArray) {
                // Arrays are filtered ELEMENTWISE (owned elements dropped); only all-owned
                // arrays disappear.
                val kept = element.filterNot { it is JsonObject && isOwned(it) }
                when {
                  kept.isEmpty() -> entry.delete()
                  // Comparing sizes avoids rewriting a file whose contents would not change.
                  kept.size == element.size -> {} // no owned elements - untouched
                  // Written through a temp file and a rename, as store does, for the lock-free load.
                  else -> File(resourceDir, entry.name + ".tmp").apply { writeText(JsonArray(kept).toString()) }.renameTo(entry)
                }
              } else if (element !is JsonObject) {
                // Neither object nor array (scalar / JSON null body): no owner proof - drop.
                entry.delete()
              } else if (isOwned(element)) {
                entry.delete()
              }
              // Unowned but parseable data is kept untouched.
            }
          }
        }
      }

  /** True when any of the owner fields is present with a non-empty string value. */
  private fun isOwned(record: JsonObject): Boolean =
      OWNER_FIELDS.any { field ->
        val value = (record[field] as? JsonPrimitive)
        (value?.takeIf { it.isString }?.content?.isNotEmpty()) == true
      }

  private fun location(resource: String, key: String): File {
    // Hashing makes every file name 64 hex characters, so keys containing "/", "?" or "&" never
    // create subdirectories or invalid names. The resource name is used as the directory name
    // unchanged.
    val digest = MessageDigest.getInstance("SHA-256")
    val hex =
        digest.digest(key.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    return File(File(root, resource), "$hex.json")
  }

  companion object {
    /** Resources worth persisting; stores for any other resource are ignored. */
    val CACHEABLE_RESOURCES: Set<String> =
        setOf(
            "trips",
            "itineraries",
            "places",
            "announcements",
            "venues",
            "reservations",
            "flights",
            "hotelStays",
            "userActivities",
            "conversations",
            "messages",
        )

    /** Owner-scoping fields checked by the sign-out purge. */
    val OWNER_FIELDS = listOf("userId", "accountId", "profileId")

    /** Resources cleared on sign-out regardless of whether a record carries an owner field. */
    val CLEAR_ON_SIGN_OUT: Set<String> = setOf("conversations", "messages")

    /** Lenient parser used only by purgeOwnedRecords's record classifier; the store path
     *  writes verbatim bytes, never parsed or re-encoded. */
    private val lenientJson = Json {
      ignoreUnknownKeys = true
      isLenient = true
    }

    /**
     * Volatile lets the unlocked fast path in init see an instance published under the lock.
     */
    @Volatile private var instance: ResponseCache? = null

    /** Resolve the cache root from [context]. Idempotent - safe to call more than once. */
    fun init(context: Context): ResponseCache {
      instance?.let {
        return it
      }
      // Re-checking under the lock keeps two racing callers from creating two caches.
      return synchronized(this) {
        instance
            ?: run {
              val dir = File(context.filesDir, "ResponseCache").also { it.mkdirs() }
              ResponseCache(dir).also { instance = it }
            }
      }
    }

    val shared: ResponseCache
      get() = checkNotNull(instance) { "ResponseCache.init(context) must run before first use" }

    /** Deterministic key for a collection query. null/empty => resource alone; otherwise resource?
     *  plus the filter keys sorted and joined so field order never forks two entries. */
    fun key(resource: String, filter: Map<String, String>?): String {
      if (filter.isNullOrEmpty()) return resource
      // Sorting makes the key independent of map order. For example, {b=2, a=1} gives
      // "trips?a=1&b=2".
      val query = filter.keys.sorted().joinToString("&") { "$it=${filter[it].orEmpty()}" }
      return "$resource?$query"
    }

    /** Deterministic key for a single-record read: resource/id. */
    fun key(resource: String, id: String): String = "$resource/$id"
  }
}
