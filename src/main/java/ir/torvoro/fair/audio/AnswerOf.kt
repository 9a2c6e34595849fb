package ir.torvoro.fair.audio

import ir.torvoro.fair.net.TurnResponse

/** Waits for the live turn's answer. */
internal suspend fun answerOf(turn: ConversationController.LiveTurn): TurnResponse = turn.answer.await()
