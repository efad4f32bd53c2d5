// Stand-in for the App Manager server: keeps services and entities in memory and serves the paths
// that AppManagerSDK calls. For tests and the example only; it never ships in the library.
package stubs

import akka.actor.typed.ActorSystem
import akka.actor.typed.scaladsl.Behaviors
import akka.http.scaladsl.Http
import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport._
import akka.http.scaladsl.model.StatusCodes.{Created, NotFound, OK}
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import com.github.dalravo.servicer.utils.JsonFormats._
import com.github.dalravo.servicer.utils._

import scala.collection.concurrent.TrieMap

object AppManagerStub {
  private val services = TrieMap.empty[String, Service]
  private val entities = TrieMap.empty[String, Entity]

  val route: Route = concat(
    path("services") {
      concat(
        get(complete(Services(services.values.toList))),
        post(entity(as[Service]) { service => services(service.name) = service; complete(Created) }))
    },
    path("services" / Segment) { name =>
      concat(
        get(rejectEmptyResponse(complete(services.get(name)))),
        delete(complete(if (services.remove(name).isDefined) OK else NotFound)))
    },
    path("service" / "discovery" / Segment) { name =>
      post(entity(as[DiscoveryAddress]) { address =>
        val added = services.updateWith(name)(_.map(s => s.copy(addresses = s.addresses :+ address)))
        complete(if (added.isDefined) Created else NotFound)
      })
    },
    path("dev" / "entities") {
      concat(
        get(complete(Entities(entities.values.toList))),
        post(entity(as[Entity]) { e => entities(e.name) = e; complete(Created) }))
    },
    path("dev" / "entities" / Segment) { name => get(rejectEmptyResponse(complete(entities.get(name)))) })

  def main(args: Array[String]): Unit = {
    implicit val system: ActorSystem[Nothing] = ActorSystem(Behaviors.empty, "AppManagerStub")
    val port = args.headOption.fold(8080)(_.toInt)
    Http().newServerAt("localhost", port).bind(route)
    println(s"App Manager stand-in listening on localhost:$port")
  }
}
