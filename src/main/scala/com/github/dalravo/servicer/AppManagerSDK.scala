/*
 * Wraps an HTTP service's REST endpoints for services, service-discovery instances and dev
 * entities as Future-returning calls. Reads send a GET through HttpClient and unmarshal the body
 * with the spray-json formats from JsonFormats. Writes marshal the value to JSON, re-wrap its
 * bytes as an application/json entity and POST it. The companion object owns one ActorSystem,
 * Materializer and execution context; every instance built by apply uses them, and HttpClient uses
 * the same system.
 */
package com.github.dalravo.servicer

import akka.actor.typed.ActorSystem
import akka.actor.typed.scaladsl.Behaviors
import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport._
import akka.http.scaladsl.marshalling.Marshal
import akka.http.scaladsl.model.{ContentTypes, HttpEntity, RequestEntity}
import akka.http.scaladsl.unmarshalling.Unmarshal
import akka.stream.Materializer
import com.github.dalravo.servicer.utils.JsonFormats._
import com.github.dalravo.servicer.utils._

import scala.concurrent.{ExecutionContext, ExecutionContextExecutor, Future}

class AppManagerSDK(httpClient: HttpClient)(implicit mat: Materializer, ec: ExecutionContext) {

  /**
   * The status code is not checked: any response whose body parses as Services succeeds, and a
   * body that fails to parse fails the Future.
   */
  def getServices(): Future[Services] =
    httpClient.get("/services").flatMap { response =>
      Unmarshal(response).to[Services]
    }

  def getService(name: String): Future[Service] =
    httpClient.get(s"/services/$name").flatMap { response =>
      Unmarshal(response).to[Service]
    }

  /**
   * Completes as soon as any response arrives, whatever its status; the response itself is
   * drained.
   */
  def removeService(name: String): Future[Unit] = httpClient.delete(s"/services/$name").map(_.discardEntityBytes())

  def registerService(service: Service): Future[Unit] =
    for {
      // Only the marshalled entity's byte stream is kept, so the POST declares application/json
      // itself; like removeService, it completes on any response status.
      dataBytes <- Marshal(service).to[RequestEntity].map(_.dataBytes)
      _ <- httpClient.post("/services", HttpEntity(ContentTypes.`application/json`, dataBytes)).map(_.discardEntityBytes())
    } yield ()

  def registerServiceInstance(serviceName: String, address: DiscoveryAddress): Future[Unit] =
    for {
      dataBytes <- Marshal(address).to[RequestEntity].map(_.dataBytes)
      _ <- httpClient.post(s"/service/discovery/$serviceName", HttpEntity(ContentTypes.`application/json`, dataBytes)).map(_.discardEntityBytes())
    } yield ()

  def getEntities(): Future[Entities] =
    httpClient.get("/dev/entities").flatMap { response =>
      Unmarshal(response).to[Entities]
    }

  def getEntity(name: String): Future[Entity] =
    httpClient.get(s"/dev/entities/$name").flatMap { response =>
      Unmarshal(response).to[Entity]
    }

  def registerEntity(entity: Entity): Future[Unit] =
    for {
      dataBytes <- Marshal(entity).to[RequestEntity].map(_.dataBytes)
      _ <- httpClient.post("/dev/entities", HttpEntity(ContentTypes.`application/json`, dataBytes)).map(_.discardEntityBytes())
    } yield ()
}

object AppManagerSDK {
  /**
   * One system is created when the object is first used; private[servicer] lets HttpClient reuse
   * it.
   */
  private[servicer] val system: ActorSystem[Nothing] = ActorSystem(Behaviors.empty, "AppManagerSDK")
  private implicit val mat: Materializer = Materializer(system)
  implicit val executionContext: ExecutionContextExecutor = system.executionContext

  /**
   * HttpClient shares the ActorSystem held here.
   */
  def apply(host: String, port: Int): AppManagerSDK = new AppManagerSDK(new HttpClient(host, port))
}
