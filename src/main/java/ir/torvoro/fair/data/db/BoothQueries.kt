package ir.torvoro.fair.data.db

// Booth search predicate: booth fields, AI summary, live contacts, conversation turns and
// media captions / AI results. Matches against the bound `:q` LIKE pattern.
private const val BOOTH_MATCH = """b.id IN (
            SELECT id FROM booths WHERE code LIKE :q OR companyZh LIKE :q OR companyEn LIKE :q OR companyFa LIKE :q OR boothNo LIKE :q
              OR hall LIKE :q OR products LIKE :q OR notes LIKE :q OR aiSummaryFa LIKE :q OR tags LIKE :q OR city LIKE :q
            UNION SELECT boothId FROM contacts WHERE deleted = 0 AND (name LIKE :q OR nameLatin LIKE :q OR phone LIKE :q
              OR mobile LIKE :q OR wechat LIKE :q OR email LIKE :q)
            UNION SELECT boothId FROM turns WHERE boothId IS NOT NULL AND (transcript LIKE :q OR translation LIKE :q)
            UNION SELECT boothId FROM assets WHERE deleted = 0 AND boothId IS NOT NULL AND (caption LIKE :q OR aiResult LIKE :q)
        )"""

// Booth row with cover thumbnail path + media counts (for list).
private const val BOOTH_ROW = """
    SELECT b.*,
      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind IN ('photo','video')) AS mediaCount,
      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'conversation') AS conversationCount,
      (SELECT COALESCE(a.thumbPath, a.path) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0
         AND a.kind IN ('photo','card','brochure') ORDER BY a.kind = 'photo' DESC, a.capturedAt DESC LIMIT 1) AS coverPath,
      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.aiStatus IN ('queued','processing')) AS aiPending
    FROM booths b
"""

// Booth row with total recorded meeting time, open recordings, AI write-up state and contact count.
private const val MEETING_ROW = """
    SELECT b.*,
      (SELECT COALESCE(SUM(a.durationMs), 0) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'meeting') AS recordedMs,
      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'meeting' AND a.finishedAt = 0) AS recording,
      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind IN ('meeting','conversation')
         AND a.aiStatus IN ('queued','processing')) AS writing,
      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind IN ('meeting','conversation') AND a.aiStatus = 'failed') AS failed,
      (SELECT COUNT(*) FROM contacts c WHERE c.boothId = b.id AND c.deleted = 0) AS people
    FROM booths b
"""
