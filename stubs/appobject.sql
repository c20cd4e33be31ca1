-- Stand-in for the server's app object store.
CREATE TABLE app_instance (id bigint PRIMARY KEY, application_group_instance bigint);
CREATE TABLE struct_type (id bigint PRIMARY KEY, application_group_instance bigint, fields_ddl text, transactional boolean,
    complete_snapshot boolean, incremental_snapshot boolean, external_id_field_name text);
CREATE TABLE app_object_write_state (id bigserial PRIMARY KEY, query_id text, num_partitions int, committed_partitions int DEFAULT 0);
CREATE SEQUENCE partition_state_id;
INSERT INTO app_instance VALUES (1, 10);
INSERT INTO struct_type VALUES (1, 10, 'id BIGINT, name STRING', false, false, false, null),
    (2, 10, 'ext BIGINT, amount DOUBLE', true, false, false, 'ext');
CREATE TABLE app_object_1 (id bigint, name text);
CREATE TABLE app_object_1_staging (id bigint, name text);
INSERT INTO app_object_1 VALUES (1, 'one'), (2, 'two');
CREATE TABLE app_object_2 (ext bigserial PRIMARY KEY, amount double precision);
CREATE TABLE app_object_2_staging (amount double precision);
