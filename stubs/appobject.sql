-- Stand-in for the server's app object store.
CREATE TABLE app_instance (id bigint PRIMARY KEY, application_group_instance bigint NOT NULL);
CREATE TABLE struct_type (id bigint PRIMARY KEY, application_group_instance bigint NOT NULL, fields_ddl text NOT NULL,
    transactional boolean NOT NULL DEFAULT false, complete_snapshot boolean NOT NULL DEFAULT false,
    incremental_snapshot boolean NOT NULL DEFAULT false, external_id_field_name text);
CREATE TABLE app_object_write_state (id bigserial PRIMARY KEY, query_id text NOT NULL, num_partitions int NOT NULL,
    committed_partitions int NOT NULL DEFAULT 0);
CREATE SEQUENCE app_object_write_partition_state_id;

INSERT INTO app_instance VALUES (1, 10);
INSERT INTO struct_type (id, application_group_instance, fields_ddl) VALUES (1, 10, 'id BIGINT, name STRING');
INSERT INTO struct_type VALUES (2, 10, 'ext BIGINT, amount DOUBLE', true, false, false, 'ext');
CREATE TABLE app_object_1 (id bigint, name text);
CREATE TABLE app_object_1_staging (id bigint, name text);
INSERT INTO app_object_1 VALUES (1, 'one'), (2, 'two');
CREATE TABLE app_object_2 (ext bigserial PRIMARY KEY, amount double precision);
CREATE TABLE app_object_2_staging (amount double precision);
