/*
 * Sends single requests over Akka HTTP to one fixed host and port, running on the ActorSystem held
 * by the AppManagerSDK companion.
 */
package com.github.dalravo.servicer

import akka.actor.typed.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.{ContentTypes, HttpEntity, HttpMethods, HttpRequest, HttpResponse, RequestEntity, Uri}
import akka.stream.scaladsl.{Sink, Source}

import scala.concurrent.Future

class HttpClient(private val host: String, private val port: Int) {

  private implicit val system: ActorSystem[Nothing] = AppManagerSDK.system

  /**
   * The flow is only a blueprint; each fetch materializes it, opening a new connection for every
   * request.
   */
  private val connectionFlow = Http().outgoingConnection(host, port)

  private def fetch(request: HttpRequest): Future[HttpResponse] =
    // Sink.head completes with the first response, or fails if the stream ends without one.
    Source.single(request).via(connectionFlow).runWith(Sink.head)

  private[servicer] def get(path: String) = {
    val request =
      HttpRequest(HttpMethods.GET, Uri(path), List(), HttpEntity.empty(ContentTypes.`application/json`))
    fetch(request)
  }

  private[servicer] def post(path: String, entity: RequestEntity) = {
    val request =
      HttpRequest(HttpMethods.POST, Uri(path), List(), entity)
    fetch(request)
  }

  private[servicer] def delete(path: String) = {
    val request =
      HttpRequest(HttpMethods.DELETE, Uri(path), List(), HttpEntity.empty(ContentTypes.`application/json`))
    fetch(request)
  }

}
