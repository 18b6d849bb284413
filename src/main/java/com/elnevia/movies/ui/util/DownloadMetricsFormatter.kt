package com.elnevia.movies.ui.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Utility object for formatting download metrics and statistics.
 * 
 * Provides formatting functions for speed, size, duration, and timestamps
 * used throughout the download system.
 */
object DownloadMetricsFormatter {
    
    /**
     * Formats download speed in bytes per second to human-readable format.
     * 
     * @param bytesPerSecond Speed in bytes per second
     * @return Formatted string (e.g., "2.45 MB/s", "512.0 KB/s", "512 B/s")
     */
    fun formatSpeed(bytesPerSecond: Long): String {
        // Speed uses decimal units (1 MB = 1,000,000 bytes), unlike formatBytes, which uses
        // 1024-based units. For example, 2_450_000 B/s gives "2.45 MB/s". Zero and negative values
        // give "0 B/s". The "%.x" format follows the default locale, so the decimal separator may
        // be a comma.
        return when {
            bytesPerSecond >= 1_000_000 -> {
                val mbps = bytesPerSecond / 1_000_000.0
                "%.2f MB/s".format(mbps)
            }
            bytesPerSecond >= 1_000 -> {
                val kbps = bytesPerSecond / 1_000.0
                "%.1f KB/s".format(kbps)
            }
            bytesPerSecond > 0 -> {
                "$bytesPerSecond B/s"
            }
            else -> "0 B/s"
        }
    }
    
    /**
     * Formats file size in bytes to human-readable format.
     * 
     * @param bytes Size in bytes
     * @return Formatted string (e.g., "1.23 GB", "456.7 MB", "789.0 KB")
     */
    fun formatBytes(bytes: Long): String {
        // Thresholds are powers of 1024, so 1_073_741_824 is 2^30. For example, 1_610_612_736
        // bytes gives "1.50 GB" and 1_536 bytes gives "1.5 KB". Negative sizes give "0 B".
        return when {
            bytes >= 1_073_741_824 -> {
                val gb = bytes / 1_073_741_824.0
                "%.2f GB".format(gb)
            }
            bytes >= 1_048_576 -> {
                val mb = bytes / 1_048_576.0
                "%.1f MB".format(mb)
            }
            bytes >= 1_024 -> {
                val kb = bytes / 1_024.0
                "%.1f KB".format(kb)
            }
            bytes > 0 -> {
                "$bytes B"
            }
            else -> "0 B"
        }
    }
    
    /**
     * Formats duration in milliseconds to human-readable format.
     * 
     * Uses the most significant 2 units (e.g., "2h 30m", "45m 12s", "30s").
     * 
     * @param millis Duration in milliseconds
     * @return Formatted string (e.g., "2h 30m", "15m 45s", "30s")
     */
    fun formatDuration(millis: Long): String {
        if (millis <= 0) return "0s"
        
        // Every unit is truncated, never rounded. For example, 90_061_000 ms is 1d 1h 1m 1s and
        // prints as "1d 1h". Anything under 1000 ms falls through to "0s".
        val seconds = millis / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        val days = hours / 24
        
        return when {
            days > 0 -> {
                val remainingHours = hours % 24
                if (remainingHours > 0) {
                    "${days}d ${remainingHours}h"
                } else {
                    "${days}d"
                }
            }
            hours > 0 -> {
                val remainingMinutes = minutes % 60
                if (remainingMinutes > 0) {
                    "${hours}h ${remainingMinutes}m"
                } else {
                    "${hours}h"
                }
            }
            minutes > 0 -> {
                val remainingSeconds = seconds % 60
                if (remainingSeconds > 0) {
                    "${minutes}m ${remainingSeconds}s"
                } else {
                    "${minutes}m"
                }
            }
            else -> {
                "${seconds}s"
            }
        }
    }
    
    /**
     * Formats a timestamp to relative time (e.g., "2 hours ago", "1 day ago").
     * 
     * @param timestamp Unix timestamp in milliseconds
     * @return Formatted string
     */
    fun formatRelativeTime(timestamp: Long): String {
        if (timestamp <= 0) return "Unknown"
        
        val now = System.currentTimeMillis()
        val diff = now - timestamp
        
        // A timestamp in the future, such as one from clock skew, is shown as "Just now" rather
        // than a negative age.
        if (diff < 0) return "Just now"
        
        val seconds = diff / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        val days = hours / 24
        
        return when {
            // A month counts as 30 days, so day 30 still shows "30 days ago". Days 31 to 59 show
            // "1 month ago", and 90 days shows "3 months ago".
            days > 30 -> {
                val months = days / 30
                if (months > 1) "$months months ago" else "1 month ago"
            }
            days > 0 -> {
                if (days > 1) "$days days ago" else "1 day ago"
            }
            hours > 0 -> {
                if (hours > 1) "$hours hours ago" else "1 hour ago"
            }
            minutes > 0 -> {
                if (minutes > 1) "$minutes mins ago" else "1 min ago"
            }
            // Ages of 5 seconds or less fall to "Just now".
            seconds > 5 -> {
                "$seconds secs ago"
            }
            else -> {
                "Just now"
            }
        }
    }
    
    /**
     * Formats timestamp to readable date and time.
     * 
     * @param timestamp Unix timestamp in milliseconds
     * @return Formatted date string (e.g., "Jan 15, 2024 at 3:30 PM")
     */
    fun formatAbsoluteTime(timestamp: Long): String {
        if (timestamp <= 0) return "Unknown"
        
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads. Output uses the device's default locale and time zone.
        val dateFormat = SimpleDateFormat("MMM dd, yyyy 'at' h:mm a", Locale.getDefault())
        return dateFormat.format(Date(timestamp))
    }
    
    /**
     * Formats timestamp to short date format.
     * 
     * @param timestamp Unix timestamp in milliseconds
     * @return Formatted date string (e.g., "Jan 15, 2024")
     */
    fun formatShortDate(timestamp: Long): String {
        if (timestamp <= 0) return "Unknown"
        
        val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        return dateFormat.format(Date(timestamp))
    }
    
    /**
     * Formats download progress percentage.
     * 
     * @param progress Progress as a float from 0.0 to 1.0
     * @return Formatted percentage string (e.g., "45%", "100%")
     */
    fun formatProgress(progress: Float): String {
        // toInt() truncates, so 0.999f gives "99%". Input is not clamped: 1.5f gives "150%" and
        // -0.2f gives "-20%".
        val percentage = (progress * 100).toInt()
        return "$percentage%"
    }
    
    /**
     * Formats download phase string to user-friendly text.
     * 
     * @param phase Phase string
     * @return Lowercased phase text with its first letter capitalized, or "Unknown" if blank
     */
    fun formatPhase(phase: String?): String {
        if (phase.isNullOrBlank()) return "Unknown"
        
        // Only the first character is capitalised and the rest is lowercased. "IN_PROGRESS"
        // becomes "In_progress", with the underscore kept.
        return phase.lowercase().replaceFirstChar { 
            it.uppercase(Locale.ROOT)
        }
    }
}
